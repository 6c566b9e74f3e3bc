/*
 * Binds MoreDetail items to rows that show a title, a join count and an image fetched through
 * AsyncImageLoalder. Each row's ImageView is tagged with its image URL. When a load finishes, the
 * callback finds the view in the ListView by that tag, so a late image only lands on a row still
 * showing that URL. A bitmap returned at once is shown straight away, and otherwise the row keeps
 * a placeholder icon until the callback fires.
 */
package com.quaronix.gbb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.MoreDetail;
import com.quaronix.gbb.utils.AsyncImageLoalder;

import java.util.List;

public class MoreDetailAdapter extends BaseAdapter {
    
	private LayoutInflater mInflater;
	
	private AsyncImageLoalder mAsyncImageLoalder;
	
	private List<MoreDetail> mlist;
	
	private Context context;
	
	private ListView mlistview ;


	/**
	 * The ListView is kept so that load callbacks can find rows by their URL tag.
	 */
	public MoreDetailAdapter(List<MoreDetail> list,Context context,ListView listview) {
		super();
		this.mlist = list;
		this.context = context;
		mlistview = listview;
		mInflater=LayoutInflater.from(context);
		mAsyncImageLoalder=new AsyncImageLoalder(context);
	}

	@Override
	public int getCount() {

		return mlist.size();
	}

	
	@Override
	public Object getItem(int position) {

		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
	    View view=convertView;
	    if(view==null){
	    	view=mInflater.inflate(R.layout.moredetail_item, null);
	    	viewholder=new ViewHolder();
	    	viewholder.image=(ImageView) view.findViewById(R.id.moredetail_image);
	    	viewholder.moredetailtitle=(TextView) view.findViewById(R.id.content_text);
	    	viewholder.moredetailjoinnum=(TextView) view.findViewById(R.id.joinnum_text);
	    	view.setTag(viewholder);
	    }else{
	    	viewholder=(ViewHolder)view.getTag();
	    }
	    MoreDetail  mMoreDetail=mlist.get(position);
	    viewholder.moredetailtitle.setText(mMoreDetail.getTitle());
	    viewholder.moredetailjoinnum.setText(mMoreDetail.getJoinnum());
	    String strurl=mMoreDetail.getImageurl();
	    // Each row requests the image URL taken from its item.
	    final ImageView mimageview=viewholder.image;
	    // The tag is replaced on every bind, so a recycled row stops matching the URL it showed
	    // before.
	    mimageview.setTag(strurl);
	    Bitmap bitmap=mAsyncImageLoalder.imageloald(strurl, new AsyncImageLoalder.ImageCallback() {
		   
		   @Override
		   public void imagecallback(Bitmap bitmap, String strurl) {
			
			    // A null result means no row carries this URL any more, and the late bitmap is
			    // dropped.
			    ImageView pic=(ImageView) mlistview.findViewWithTag(strurl);
			   if(pic!=null&&bitmap!=null){
			      pic.setImageBitmap(bitmap);
			   }	   
		   }
	    });
	    // A non-null return means the bitmap was available at once; otherwise the placeholder
	    // shows until the callback sets the image.
	    if(bitmap!=null){
	      mimageview.setImageBitmap(bitmap);
	    }else{
	      mimageview.setImageResource(R.drawable.icon);
	    }
		return view;
	}

	public class ViewHolder{
	  ImageView image;
	  
	  TextView moredetailtitle;
	  
	  TextView moredetailjoinnum;

    }

}
