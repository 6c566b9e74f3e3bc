/*
 * Feeds a list whose row 0 shows the activity itself (activityInfo) and whose later rows each show
 * one ActivityResInfo reply. getView picks a row builder by the type given at construction, and
 * only MYFIRSTPAGE builds a view; every other type returns null. The inner GridViewAdapter binds
 * ImageInfo entries into grid cells and uses the outer adapter's type and imageLoader. Each cell
 * decodes a local thumbnail on an AsyncTask, or asks the shared ImageLoader for the remote
 * thumbnail. A per-view tag ties each ImageView to the task started for it last, so results from
 * older tasks are dropped.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.vo.FindVo;

import java.io.File;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterFindActivityDetail extends BaseAdapter {

    /**
     * Mode codes: the outer getView switches on them, the grid constructor uses them to pick a
     * cell width, and the grid getView accepts MYPHOTO, USERCONTENT and USERPHOTO as uiType values
     * next to its own 0 and 1.
     */
    public static class TYPE {
        public static final int MYFIRSTPAGE = 0;
        public static final int MYACTION = 1;
        public static final int MYPHOTO = 2;
        public static final int MYCAREFOLLOWER = 3;
        public static final int USERCONTENT = 4;
        public static final int USERPHOTO = 5;
        public static final int USERCARE = 6;
        public static final int USERFOLLOWER = 7;
        public static final int MYMSG = 8;
    }
    /**
     * Read by this adapter's getView and by the third GridViewAdapter constructor, so grids made
     * from one outer adapter all share its mode.
     */
    private int type = 0;
    private FindVo.ActivityInfo activityInfo;
    private List<FindVo.ActivityResInfo> activityResInfoList;
    // 上下文
    private Activity mActivity;
    private LayoutInflater mInflater;

    private int imageWidth;

    /**
     * Public so that GridViewAdapter instances created from this adapter load through the same
     * loader.
     */
    public ImageLoader imageLoader;

    /**
     * 初始化
     *
     * @param activity
     */
    public ListAdapterFindActivityDetail(Activity activity, int type, List<FindVo.ActivityResInfo> activityResInfoList,
                                         FindVo.ActivityInfo activityInfo) {

        mActivity = activity;
        this.type = type;
        this.activityResInfoList = activityResInfoList;
        this.activityInfo = activityInfo;
        mInflater = LayoutInflater.from(mActivity);
        // Half of what is left of the screen width after subtracting 80dp in pixels; for example,
        // a 1080px screen where dip2px gives 240 yields (1080 - 240) / 2 = 420.
        imageWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MyApplication.getInstance().getApplicationContext(), 80)) / 2;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        // One header row plus one row per reply, so a null or empty list still shows the header; 3
        // replies give 4 rows.
        return activityResInfoList == null || activityResInfoList.size() == 0 ? 1 : activityResInfoList.size() + 1;
    }

    /**
     * Rows are not exposed as items, so callers get null here and 0 as every id.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Builds the activity-detail row. The holder is stored under the key tag_hold_type1 instead of
     * the plain tag, so a recycled view is only reused when it carries this holder.
     */
    public View getView0(int position, View convertView, ViewGroup parent) {
        ViewHolderGroups holder;
        if (convertView == null) {
            holder = new ViewHolderGroups();
            convertView = mInflater.inflate(R.layout.listitem_find_activitydetail, null);
            holder.activitytitle = (TextView) convertView.findViewById(R.id.textview_activitytitle);
            holder.description = (TextView) convertView.findViewById(R.id.textview_activitydescription);
            holder.mImageView0 = (ImageView) convertView.findViewById(R.id.imageview_activitypto);
            holder.nickName = (TextView) convertView.findViewById(R.id.textview_username);
            holder.schoolDepartMent = (TextView) convertView.findViewById(R.id.textview_college);
            holder.personIcon = (ImageView) convertView.findViewById(R.id.personIcon);
            convertView.setTag(R.id.tag_hold_type1, holder);
        } else {
            holder = (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type1);
            Log.d("listview", "复用1");
            // The recycled view was built without this holder, so it is thrown away and a fresh
            // row is inflated in its place.
            if (holder == null) {
                Log.d("listview", "未复用1");
                holder = new ViewHolderGroups();
                convertView = mInflater.inflate(R.layout.listitem_find_activitydetail, null);
                holder.activitytitle = (TextView) convertView.findViewById(R.id.textview_activitytitle);
                holder.description = (TextView) convertView.findViewById(R.id.textview_activitydescription);
                holder.mImageView0 = (ImageView) convertView.findViewById(R.id.imageview_activitypto);
                holder.nickName = (TextView) convertView.findViewById(R.id.textview_username);
                holder.schoolDepartMent = (TextView) convertView.findViewById(R.id.textview_college);
                holder.personIcon = ((ImageView) convertView.findViewById(R.id.personIcon));
                convertView.setTag(R.id.tag_hold_type1, holder);
            }
        }

        // Only the header shows the title. Each branch sets the title's visibility because a
        // recycled view may come from the other kind of row.
        if (position == 0) {
            // activityInfo must be non-null here, because getCount always reports row 0.
            holder.nickName.setText(activityInfo.getNickName());
            holder.schoolDepartMent.setText(activityInfo.getSchoolDepartment());
            imageLoader.DisplayImage(activityInfo.getImageUrl(), holder.mImageView0);
            imageLoader.DisplayImageIcon(activityInfo.getPortraitUrl(), holder.personIcon);
            CharSequence mCharSequence = SmileyParser.getInstance().addSmileySpans(activityInfo.getTitle());
            holder.activitytitle.setText(mCharSequence);
            holder.description.setText(SmileyParser.getInstance().addSmileySpans(activityInfo.getDescription()));
            holder.activitytitle.setVisibility(View.VISIBLE);
        } else {
            // Row n shows reply n - 1; row 1 maps to list index 0, because the header takes row 0.
            imageLoader.DisplayImageIcon(activityResInfoList.get(position - 1).getPortraitUrl(), holder.personIcon);
            holder.nickName.setText(activityResInfoList.get(position - 1).getNickName());
            holder.schoolDepartMent.setText(activityResInfoList.get(position - 1).getSchoolDepartment());
            imageLoader.DisplayImage(activityResInfoList.get(position - 1).getImageUrl(), holder.mImageView0);
            holder.activitytitle.setVisibility(View.GONE);
            holder.description.setText(SmileyParser.getInstance().addSmileySpans(activityResInfoList.get(position - 1).getDescription()));
            holder.mImageView0.setOnClickListener((new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }));
        }
        return convertView;
    }
    /**
     * 获取试图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = null;
        switch (type) {
            case TYPE.MYFIRSTPAGE:
                mView = getView0(position, convertView, parent);
                break;
            case TYPE.MYACTION:
                break;
            case TYPE.MYPHOTO:
                break;
            case TYPE.MYCAREFOLLOWER:
                break;
            case TYPE.USERCONTENT:
                break;
            case TYPE.USERPHOTO:
                break;
            case TYPE.USERCARE:
                break;
            case TYPE.USERFOLLOWER:
                break;
        }
        return mView;
    }

    /**
     * Caches the row's subviews so a reused row skips findViewById.
     */
    private class ViewHolderGroups {
        TextView nickName, schoolDepartMent, activitytitle, description;
        ImageView personIcon;
        ImageView mImageView0;
    }
    /**
     * A non-static inner class, so it needs an outer instance; it reads that instance's type field
     * and imageLoader.
     */
    public class GridViewAdapter extends BaseAdapter {

        /**
         * Its own uiType values; 0 and 1 are the same numbers as TYPE.MYFIRSTPAGE and
         * TYPE.MYACTION.
         */
        public static final int GRIDADAPTER = 0;
        public static final int GALLERYADAPTER = 1;
        private Activity mActivity;
        private List<ImageInfo> photoUrlList;
        private int uiType = 0;
        private int position = 0;
        private int imgWidth = 0;
        private int maxNumberSelect;
        private int sumSelected;
        private TextView ptoDescripton;

        /**
         * Leaves imgWidth at 0, so cells keep the size from their layout and are never forced
         * square.
         */
        public GridViewAdapter(Activity activity, int type, List<ImageInfo> photoUrlList, TextView Destripton) {
            mActivity = activity;
            this.photoUrlList = photoUrlList;
            this.uiType = type;
            ptoDescripton = Destripton;
        }

        @Override
        public int getCount() {
            return photoUrlList == null ? 0 : photoUrlList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Derives the cell size from the vertical dpi, not the screen width. A ydpi of 320 gives
         * (320 - 88) / 3 ≈ 77.3, which dip2px then turns into pixels.
         */
        public GridViewAdapter(Activity mActivtiy,
                               List<ImageInfo> photoUrlList, int uiType) {
            mActivity = mActivtiy;
            this.photoUrlList = photoUrlList;
            this.uiType = uiType;
            DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            imgWidth = PhoneUtil.dip2px(mActivity, (dm.ydpi - 8 - 40 - 40) / 3);
            Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);
        }

        /**
         * Sizes three cells across from the screen width, minus a margin that depends on the outer
         * type. A 1080px screen with dip2px(88) = 264 under MYFIRSTPAGE gives (1080 - 264) / 3 =
         * 272. Types not listed leave imgWidth at 0.
         */
        public GridViewAdapter(Activity mActivtiy,
                               List<ImageInfo> photoUrlList, int uiType, int sumSelected,
                               int maxNumberSelect) {
            mActivity = mActivtiy;
            this.photoUrlList = photoUrlList;
            this.uiType = uiType;
            this.maxNumberSelect = maxNumberSelect;

            // FORM_SCREEN_WIDTH is a shared static. The first grid built while it is 0 fills it
            // from the display, and later adapters read the stored value.
            if (Constants.FORM_SCREEN_WIDTH == 0) {
                DisplayMetrics dmetrics = new DisplayMetrics();
                mActivtiy.getWindowManager().getDefaultDisplay()
                        .getMetrics(dmetrics);
                Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
            }
            // Uses the enclosing adapter's type
            switch (type) {
                case TYPE.MYFIRSTPAGE:
                    imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 88)) / 3;
                    break;
                case TYPE.MYACTION:
                    imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 94)) / 3;
                    break;
                case TYPE.USERCONTENT:
                    imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 34)) / 3;
                    break;
                case TYPE.MYPHOTO:
                case TYPE.USERPHOTO:
                    imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 94)) / 3;
                    break;
            }
        }

        /**
         * Binds one cell: it reuses the holder from the plain tag, sizes the image, then loads
         * either the local thumbnail in the background or the remote thumbnail.
         */
        public View getViewGridHolder(final int position, View convertView,
                                      ViewGroup parent) {
            ViewholderGrid holder;
            if (null == convertView) {
                holder = new ViewholderGrid();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.griditempto, null, false);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.griditem_image);
                convertView.setTag(holder);

            } else {
                Log.d("gridview", "postition=" + position + "复用");
                holder = (ViewholderGrid) convertView.getTag();
            }
            // The cast requires the image inside griditempto to sit in a RelativeLayout. The cell
            // is forced square at imgWidth on each bind, once a constructor has set imgWidth.
            if (imgWidth > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
                params.height = imgWidth;
                params.width = imgWidth;
                holder.mImageView.setLayoutParams(params);
            }

            // A non-empty local image path means the picture is on the device, so its thumbnail is
            // decoded off the UI thread instead of being downloaded.
            if ((photoUrlList.get(position).getLocal_image_path() != null && !photoUrlList.get(position).getLocal_image_path().equals(""))) {
                ImageLoadTask mImageLoadTask = new ImageLoadTask();
                // Marks the view with the task started last; onPostExecute only draws when this
                // tag still points to its own task.
                holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);
                // AsyncTask.execute throws RejectedExecutionException when its executor cannot
                // take more work. The cell is then left showing whatever image it had.
                try {
                    mImageLoadTask.execute(holder.mImageView, photoUrlList.get(position));
                } catch (RejectedExecutionException e) {
                    Log.d("shineyuerror", "RejectedExecutionException" + position);
                }
            } else {
                // Clearing the tag stops a task still running for this recycled view's earlier
                // item from drawing over the remote image.
                holder.mImageView.setTag(R.id.griditem_image, null);
                imageLoader.DisplayImage(photoUrlList.get(position)
                        .getThumbnail_url(), holder.mImageView);
            }

            holder.mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any other uiType returns convertView untouched, which is null when the list has
            // nothing to recycle.
            switch (uiType) {
                case GRIDADAPTER:
                case GALLERYADAPTER:
                case TYPE.MYPHOTO:
                case TYPE.USERCONTENT:
                case TYPE.USERPHOTO:
                    convertView = getViewGridHolder(position, convertView, parent);
                    break;
            }
            return convertView;
        }

        /**
         * Stored and returned only for callers; binding does not read sumSelected or position.
         */
        public int getsumSelected() {
            return sumSelected;
        }

        public void setsumSelected(int sumSelected) {
            this.sumSelected = sumSelected;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Builds the path card root + MEDIAPATH + separator + mediaName. It returns null unless
         * resId is nonzero and that file exists. Names containing "gbbjpg" are compressed with
         * 1.0f, the rest with pix.
         */
        private Bitmap getIconResource(String url, String mediaName, int resId,
                                       View view, int pix) {
            String root = SDFiletools.getCardRoot(mActivity);
            String media_path = root + ConfigDatas.MEDIAPATH + File.separator
                    + mediaName;
            Bitmap bm = null;
            File resourceFile = new File(media_path);
            if (resId != 0 && resourceFile.exists()) {
                if (mediaName.contains("gbbjpg")) {
                    bm = CommonUtils.comp(media_path, 1.0f);
                } else {
                    bm = CommonUtils.comp(media_path, pix);
                }
            }
            return bm;
        }

        private class ViewholderGrid {
            ImageView mImageView;
        }

        /**
         * Loads one cell's thumbnail. The view and item are kept in fields, so onPostExecute can
         * check the view's tag against this task.
         */
        class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

            ImageView mImageView;
            ImageInfo imageInfo;

            @Override
            protected Bitmap doInBackground(Object... params) {
                // Parameters must come in the order ImageView, then ImageInfo, as
                // getViewGridHolder passes them.
                mImageView = (ImageView) params[0];
                imageInfo = (ImageInfo) params[1];
                Bitmap bm = null;
                // A thumbnail path containing the thumbnail extension is read as a file and
                // compressed with 160.0f. Any other value is parsed as a MediaStore image id.
                if (imageInfo.getLocal_thumbnail_path().contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
                    bm = CommonUtils.comp(imageInfo.getLocal_thumbnail_path(), 160.0f);

                } else {

                    try {
                        // A value that is not a number makes parseLong throw; the general catch
                        // below turns that into a null bitmap and the remote fallback.
                        bm = MediaStore.Images.Thumbnails.getThumbnail(
                                MyApplication.getInstance().getContentResolver(),
                                Long.parseLong(imageInfo.getLocal_thumbnail_path()),
                                MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        if (bm != null) {
                            // The MediaStore thumbnail is rotated by the angle found from the full
                            // image at the local image path; an angle of 0 keeps the bitmap as
                            // decoded.
                            int degree = ImageOperation.judgeDegree(imageInfo.getLocal_image_path());
                            if (degree != 0) {
                                bm = ImageOperation.rotaingImageView(degree, bm);
                            }
                        }
                    } catch (OutOfMemoryError e1) {
                        // Out of memory yields null instead of failing the task, so the remote
                        // thumbnail is tried next.
                        Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");

                        System.gc();
                        bm = null;
                    } catch (Exception e) {
                        bm = null;
                    }

                }

                // Fall back to the remote thumbnail when no local bitmap could be built
                if (bm == null && imageInfo.getThumbnail_url() != null && !imageInfo.getThumbnail_url().equals("")) {
                    imageLoader.DisplayImage(imageInfo.getThumbnail_url(), mImageView);
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                // A null result leaves the view as it is, so the remote load started above is not
                // overwritten; nor is a view bound to another item since this task started.
                if (result != null && mImageView.getTag(R.id.griditem_image) == this) {
                    mImageView.setImageBitmap(result);
                }

            }
        }
    }
}
