/*
 * Drives a cascade of up to four spinners (province, city, college, school) from an SQLite file
 * that is copied from the raw resource "areas" into place.db under the card root. Each level keeps
 * two parallel lists, display names and IDs, filled by the same loop, so a spinner position
 * indexes both. Choosing an item stores that level's ID in a field, loads the next level's adapter
 * filtered by that ID, and reports the choice through the abstract callBackProvincesAndCity. In
 * every report only the chosen level's name and ID are non-null. The caller must be on the UI
 * thread and pass spinners that already exist.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.utils.SDFiletools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Despite the name this is not an Activity: it only borrows views from the one passed in, and
 * subclasses supply the callback.
 */
public abstract class PlaceSelectActivity {

	private Spinner province;
	private Spinner city;
	private Spinner school;
	private Spinner schoolpar;
	private File f = null;
	/**
	 * proset/prosetnum are filled once and never cleared; the other list pairs are cleared on
	 * every reload.
	 */
	private List<String> proset = new ArrayList<String>();
	private List<Integer> prosetnum = new ArrayList<Integer>();
	private List<String> citset = new ArrayList<String>();
	private List<String> citynum = new ArrayList<String>();
	private List<String> schoolset = new ArrayList<String>();
	private List<String> schoolnum = new ArrayList<String>();
	private List<String> schoolparset = new ArrayList<String>();
	private List<String> schoolparnum = new ArrayList<String>();
	public CustomArrayAdapter<String> pro_adapter;
	CustomArrayAdapter<String> adapter1;
	CustomArrayAdapter<String> adapter2;
	CustomArrayAdapter<String> adapter3;
	private String city_num;
	private String school_num;
	private String province_num;
	private String schoolpar_num;

	/**
	 * This constructor wires only province and city; school and schoolpar stay null, so the
	 * school-level listeners never fire.
	 */
	PlaceSelectActivity(Activity activity) {
		// The database must be copied before getProSet opens it, because both read the file field
		// f.
		imporDatabase();
		province = (Spinner) activity.findViewById(R.id.provinces);
		pro_adapter = new CustomArrayAdapter<String>(MyApplication.getInstance()
				.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, getProSet());
		
		province.setAdapter(pro_adapter);
		province.setOnItemSelectedListener(new SelectProvince());
		city = (Spinner) activity.findViewById(R.id.city);
		city.setOnItemSelectedListener(new SelectCity());
	}

	PlaceSelectActivity(Activity activity, Spinner spProvince, Spinner spCity,
			Spinner spSchool, Spinner spSchoolPar) {
		imporDatabase();
		province = spProvince;
		pro_adapter = new CustomArrayAdapter<String>(MyApplication.getInstance()
				.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, getProSet());
		
		province.setAdapter(pro_adapter);
		province.setOnItemSelectedListener(new SelectProvince());
		city = spCity;
		city.setOnItemSelectedListener(new SelectCity());
		school = spSchool;
		school.setOnItemSelectedListener(new SelectSchool());
		schoolpar = spSchoolPar;
		schoolpar.setOnItemSelectedListener(new SelectSchoolPar());
	}

	/**
	 * Runs on every construction: FileOutputStream truncates place.db and rewrites it from the raw
	 * resource. Copy errors are printed and swallowed, leaving whatever file exists.
	 */
	public void imporDatabase() {

		String dirPath = SDFiletools.getCardRoot(MyApplication.getInstance()
				.getApplicationContext());
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		f = new File(dir, "place.db");
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			InputStream is = MyApplication.getInstance()
					.getApplicationContext().getResources()
					.openRawResource(R.raw.areas);
			FileOutputStream fos = new FileOutputStream(f);
			// The whole resource is read into one buffer sized by available() and written with a
			// single write call.
			byte[] buffere = new byte[is.available()];
			is.read(buffere);
			fos.write(buffere);
			is.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads every province row; the name at index i in proset has its integer ID at index i in
	 * prosetnum.
	 */
	public List<String> getProSet() {
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("province", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {

			String prof = cursor.getString(cursor.getColumnIndexOrThrow("pname"));
			int pronum = cursor.getInt(cursor.getColumnIndexOrThrow("provinceID"));
			proset.add(prof);
			prosetnum.add(pronum);
		}
		cursor.close();
		db1.close();
		return proset;
	}

	/**
	 * pro_id is not read; the WHERE clause uses province_num, so SelectProvince must set that
	 * field first. Example: province ID 11 gives "provinceID=11".
	 */
	public List<String> getCitSet(int pro_id) {
		citset.clear();
		citynum.clear();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("city", null, "provinceID=" + province_num,
				null, null, null, null);
		while (cursor.moveToNext()) {

			String pro = cursor.getString(cursor.getColumnIndexOrThrow("city"));
			String citnum = cursor.getString(cursor
					.getColumnIndexOrThrow("cityID"));
			citynum.add(citnum);
			citset.add(pro);
		}
		cursor.close();
		db1.close();
		return citset;
	}

	public ArrayAdapter<String> getAdapter() {
		adapter1 = new CustomArrayAdapter<String>(MyApplication.getInstance()
				.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, getCitSet(0));

		return adapter1;
	}

	public ArrayAdapter<String> getAdapter2() {
		adapter2 = new CustomArrayAdapter<String>(MyApplication.getInstance()
				.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item,
				getSchoolSet(city_num));

		return adapter2;
	}


	/**
	 * The argument is not read. College rows are matched in Java against province_num, not
	 * city_num, so every college of the selected province is listed.
	 */
	public List<String> getSchoolSet(String school_num2) {
		schoolset.clear();
		schoolnum.clear();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("college", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			String provincenum = cursor.getString(cursor
					.getColumnIndexOrThrow("provinceID"));
			if (provincenum.equals(province_num)) {
				String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String num = cursor.getString(cursor.getColumnIndexOrThrow("coid"));
				schoolset.add(pro);
				schoolnum.add(num);
			}
		}
		cursor.close();
		db1.close();
		return schoolset;
	}

	public ArrayAdapter<String> getAdapterSchoolPar() {
		adapter3 = new CustomArrayAdapter<String>(MyApplication.getInstance()
				.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item,
				getSchoolParSet(school_num));

		return adapter3;
	}

	/**
	 * Rows of the school table are kept when their collegeID equals school_num, the ID stored by
	 * SelectSchool; real_sn is not read.
	 */
	public List<String> getSchoolParSet(String real_sn) {
		schoolparset.clear();
		schoolparnum.clear();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("school", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			String provincenum = cursor.getString(cursor
					.getColumnIndexOrThrow("collegeID"));
			if (provincenum.equals(school_num)) {
				String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String num = cursor.getString(cursor.getColumnIndexOrThrow("scid"));
				schoolparset.add(pro);
				schoolparnum.add(num);
			}
		}
		cursor.close();
		db1.close();
		return schoolparset;
	}

	class SelectProvince implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Recording the position makes the dropdown draw this row in blue.
			pro_adapter.setSelectPosition(pos);
			// The view can be null, which the check below allows for.
			TextView tv = (TextView) view;
			if (tv != null) {
				tv.setTextColor(MyApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getColor(
								R.color.black));
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			   tv.setTextSize(20);
			}
			// The Integer ID becomes the string used in the city query and in the college
			// comparison. Example: pos 0 with ID 11 gives "11".
			province_num = prosetnum.get(pos).toString();
			// The name is taken from the adapter item, so a null view is tolerated here.
			callBackProvincesAndCity(parent.getItemAtPosition(pos).toString(), province_num,
					null, null, null, null, null, null);
			// A new city adapter is built each time, because getCitSet refills citset in place
			// using the new province_num.
			city.setAdapter(getAdapter());
			// The province/city-only constructor has no school spinner
			if (school != null) {
				school.setAdapter(getAdapter2());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	class SelectCity implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// adapter1 exists at this point because a province selection always installs the city
			// adapter first.
			adapter1.setSelectPosition(pos);
			TextView tv = (TextView) view;
			if (tv != null) {
				tv.setTextColor(MyApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getColor(
								R.color.black));
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				   tv.setTextSize(20);
			}

			parent.getItemAtPosition(pos).toString();
			// citynum was filled by the same loop as the city names, so pos picks the matching ID.
			city_num = citynum.get(pos);
			callBackProvincesAndCity(null, null, parent.getItemAtPosition(pos).toString(),
					city_num, null, null, null, null);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class SelectSchool implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			adapter2.setSelectPosition(pos);
			TextView tv = (TextView) view;
			if (tv != null) {
				tv.setTextColor(MyApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getColor(
								R.color.black));
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				   tv.setTextSize(20);
			}
			// Stored before getAdapterSchoolPar runs, because getSchoolParSet filters on this
			// field.
			school_num = schoolnum.get(pos);
			callBackProvincesAndCity(null, null, null, null, parent.getItemAtPosition(pos)
					.toString(), school_num, null, null);
			schoolpar.setAdapter(getAdapterSchoolPar());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	class SelectSchoolPar implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			adapter3.setSelectPosition(pos);
			TextView tv = (TextView) view;
			if (tv != null) {
				tv.setTextColor(MyApplication
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getColor(
								R.color.black));
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				   tv.setTextSize(20);
			}
			// The deepest level: it only reports the choice and loads nothing further.
			schoolpar_num = schoolparnum.get(pos);
			callBackProvincesAndCity(null, null, null, null, null, null, parent
					.getItemAtPosition(pos).toString(), schoolpar_num);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Receives one level at a time; the arguments for the other levels are null. Example: picking
	 * city "A" with ID "5" calls (null, null, "A", "5", null, null, null, null).
	 */
	public abstract void callBackProvincesAndCity(String prov, String prov_num,
			String city, String city_num, String school_, String school_num,
			String schoolPar, String schoolPar_num);

	/**
	 * Colors the dropdown row at selectPosition blue and every other row black.
	 */
	class CustomArrayAdapter<T> extends ArrayAdapter<T> {
		/**
		 * Starts at 0, so before any selection the first row is highlighted.
		 */
		private int selectPosition = 0;

		public CustomArrayAdapter(Context ctx, int txtViewResourceId,
				List<T> objects) {
			super(ctx, txtViewResourceId, objects);
		}

		/**
		 * Uses the dropdown item layout for both the closed view and the list rows.
		 */
		public CustomArrayAdapter(Context ctx, T[] objects) {
			super(ctx, android.R.layout.simple_spinner_dropdown_item, objects);
		}

		@Override
		public View getView(int position, View cnvtView, ViewGroup prnt) {
			View view = super.getView(position, cnvtView, prnt);
			return view;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			// The row is built with getView rather than getDropDownView, so list rows use the same
			// layout as the closed spinner; text1 is the TextView inside that layout.
			View view = super.getView(position, cnvtView, prnt);
			TextView text = (TextView) view
					.findViewById(android.R.id.text1);
			if (position == selectPosition) {
				text.setTextColor(MyApplication.getInstance().getApplicationContext().getResources()
						   .getColor(R.color.blue));
			} else {
				text.setTextColor(MyApplication.getInstance().getApplicationContext().getResources()
						   .getColor(R.color.black));
			}
			return view;
		}

		public int getSelectPosition() {
			return selectPosition;
		}

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}
	}
}
