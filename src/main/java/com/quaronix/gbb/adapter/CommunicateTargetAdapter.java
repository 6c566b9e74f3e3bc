/*
 * Binds an Android chat list, drawing each HFSessionInfo as a bubble from the current user or from
 * the other party, holding text with smileys, an image thumbnail or a voice clip. getView picks
 * the layout from getItemViewType, refills the ViewHolder from the row on every bind, then
 * attaches click handlers. Those handlers open a profile, show a large image, play voice, or offer
 * a resend through showOptionDialog. Voice playback uses one MediaPlayer shared by all rows, along
 * with the nowmsgVoiceBox, isPlaying and isPause fields. initM must run before any playback call,
 * and the constructor does this; image clicks cast the context to MsgSendImActivty.
 */
package com.quaronix.gbb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.image.down.FileCache;
import com.image.down.ImageLoader;
import com.image.down.ImageLoaderIm;
import com.image.down.MediaLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MsgSendImActivty;
import com.quaronix.gbb.activity.UserHomePage;
import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.dbutil.CommunicateDao;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SharedPreferencesUtil;
import com.quaronix.gbb.utils.SmileyParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是与好友交流的adapter
 */
public class CommunicateTargetAdapter extends BaseAdapter {
	/**
	 * Returned by getItemViewType when the message's senderId equals the current user's id; such
	 * rows use the comunicatecontentselfitem layout.
	 */
	private static final int TYPE_SELF_SAY = 1;

	private static final int TYPE_OTHER_SAY = 2;
	
	/**
	 * 消息列表
	 */

	List<HFSessionInfo> hxqsessionInfos;
	/**
	 * 上下文
	 */
	Activity context;
	
	/**
	 * Screen height in pixels, read once from the default display at construction.
	 */
	int screemHeight;
	
	/**
	 * 信息发送者
	 */
	private PersonInfo targetInfo;

	public SharedPreferencesUtil mSharedPreferencesUtil;
	
	int targettype;
	
	CommunicateDao communicateDao;
	
	/**
	 * Loads avatars through DisplayImageIcon.
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * Loads image-message thumbnails scaled toward the pix size chosen in the constructor;
	 * isFromIm is set right after creation.
	 */
	private ImageLoaderIm mImageLoaderIm;

	/**
	 * Downloads voice clips whose file is not yet on disk, binding the download to the message
	 * layout.
	 */
	private MediaLoader mMediaLoader;
	
	/**
	 * Static, so one map is shared by every adapter instance; clearList empties it.
	 */
	static Map<Integer,View> hasViews = new HashMap<Integer,View>();
	
	public CommunicateTargetAdapter(List<HFSessionInfo> hxqsessionInfos,
			PersonInfo senderInfo,
			Activity contexts,int targettypes) {
		this.hxqsessionInfos = hxqsessionInfos;
		this.context = contexts;
		this.targettype = targettypes;
		

		communicateDao = new CommunicateDao();
		screemHeight = context.getWindowManager().getDefaultDisplay()
				.getHeight();
		int pix;
		// Picks the thumbnail target size from the screen width: exactly 320 gives
		// productPix(120), up to 540 gives 160, and anything wider gives 260. For example, width
		// 480 gives 160. Because the 320 test comes first, that width never reaches the second
		// branch.
		if (ConfigDatas.KEY_INT_SCREENWIDTH == 320) {
			pix = CommonUtils.productPix(context, 120);
		} else if (ConfigDatas.KEY_INT_SCREENWIDTH <= 540) {
			pix = CommonUtils.productPix(context, 160);
		} else {
			pix = CommonUtils.productPix(context, 260);
		}
		mImageLoader = new ImageLoader(context);
		mImageLoaderIm = new ImageLoaderIm(context,pix);
		mImageLoaderIm.isFromIm = true;
		mMediaLoader = new MediaLoader(context);
		targetInfo = senderInfo;
		
		// Creates the shared MediaPlayer. pausePlaySound, resumePlaySound, stopMedia and voice
		// clicks all use it, and stopMedia does not check it for null.
		initM();
	}

	static class ViewHolder {
		/**
		 * 个人头像
		 */
		ImageView personIcon;

		/**
		 * 发送时间
		 */
		TextView sayTimeText;
		
		/**
		 * 发送的文字内容
		 */
		TextView msgContent;

		/**
		 * 文字内容父类layout
		 */
		LinearLayout msgLayout;

		
		/**
		 * 图片
		 */
		ImageButton imageShow;

		CheckBox voiceBox;
		
		int itemType;
		
		TextView mMediaTime;
		
		ProgressBar bar;
	}
	
	@Override
	public int getCount() {
		return hxqsessionInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HFSessionInfo sessionInfo = hxqsessionInfos.get(position);
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			
			if (type == TYPE_SELF_SAY) {
				convertView = productSelfView(sessionInfo,holder);
			} else {
				convertView = productOtherView(sessionInfo,holder);
			}
			
			holder.itemType = TYPE_OTHER_SAY;
			convertView.setTag(holder);
		} else {
			ViewHolder tempholder = (ViewHolder) convertView.getTag();
			holder = tempholder;
		}
		// Views are looked up again on every bind, recycled rows included, so the holder always
		// points at the current row's widgets. personName is only written for the other party's
		// rows.
		TextView personName = (TextView)convertView.findViewById(R.id.personname);
		holder.personIcon = (ImageView)convertView.findViewById(R.id.personIcon);
		holder.bar = (ProgressBar)convertView.findViewById(R.id.pull_to_refresh_progress);
		holder.sayTimeText = (TextView)convertView.findViewById(R.id.saytimes);
		holder.msgContent = (TextView)convertView.findViewById(R.id.msgContent);
		holder.msgLayout = (LinearLayout)convertView.findViewById(R.id.saycontent);
		holder.imageShow = (ImageButton) convertView.findViewById(R.id.image_button);
		holder.voiceBox = (CheckBox) convertView.findViewById(R.id.voice_button);
		holder.mMediaTime = (TextView)convertView.findViewById(R.id.seconds);
		// Hidden by default so a recycled voice row does not show a duration in a text or image
		// row; only the voice branch makes it visible again.
		holder.mMediaTime.setVisibility(View.GONE);
		// Opens UserHomePage with a UserInfo under the extra key "" and targetInfo.releation under
		// "releation". Own messages take name, portrait and school plus department from the
		// UserInfo singleton; the other party's messages take portrait and department from
		// targetInfo.
		holder.personIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.nickName = sessionInfo.sendName;
				mUserInfo.userId = sessionInfo.senderId;
				
				if(sessionInfo.senderId == UserInfo.getInstance(false).userId){// 我自己
					mUserInfo.nickName = UserInfo.getInstance(false).nickName;
					mUserInfo.portrait_url = UserInfo.getInstance(false).portrait_url;
					mUserInfo.schoolDepart = UserInfo.getInstance(false).school + UserInfo.getInstance(false).schoolDepart;
					Intent mIntent = new Intent(context,UserHomePage.class);
					mIntent.putExtra("", mUserInfo);
					mIntent.putExtra("releation", targetInfo.releation);
					context.startActivity(mIntent);
					context.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}else{
					mUserInfo.portrait_url = targetInfo.protraitUrl;
					mUserInfo.schoolDepart = targetInfo.schoolDepartment;

					Intent mIntent = new Intent(context,UserHomePage.class);
					mIntent.putExtra("", mUserInfo);
					mIntent.putExtra("releation", targetInfo.releation);
					context.startActivity(mIntent);
					context.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					
				}
			}
		});
		// Own rows show the singleton's portrait. Other rows show targetInfo's portrait and name
		// when targetInfo is set, and always reset the bubble background, 3-pixel padding and
		// black text.
		if(type==TYPE_SELF_SAY){
			/**
			 * 自己发送的信息
			 */
			mImageLoader.DisplayImageIcon(UserInfo.getInstance(false).portrait_url, holder.personIcon);
			
		}else{
			/**
			 * 别人发送的信息
			 */
			if(targetInfo!= null){
				mImageLoader.DisplayImageIcon(targetInfo.protraitUrl, holder.personIcon);
				personName.setText(targetInfo.nickName);
			}
				holder.msgLayout.setBackgroundResource(R.drawable.remotesay_bk);

				holder.msgLayout.setPadding(3, 3, 3, 3);
				holder.msgContent.setTextColor(context.getResources().getColor(R.color.black));
		}
		// A recycled row may still be disabled, or may carry the voice click listener from an
		// earlier binding. Re-enabling it and clearing the listener here keeps text and image rows
		// from triggering playback.
		holder.msgLayout.setEnabled(true);
		/**
		 * 清除layout原有的点击事件
		 */
		holder.msgLayout.setOnClickListener(null);
		// The progress bar shows while isNowSend is 1, meaning the message is still being sent.
		if(sessionInfo.isNowSend == 1&&holder.bar!=null){
			holder.bar.setVisibility(View.VISIBLE);
			
		}else{
			holder.bar.setVisibility(View.GONE);
		}
		holder.msgContent.setEnabled(true);
		
		// Returning true consumes the long press. A receiverId of "110" suppresses the option
		// dialog entirely.
		holder.msgContent.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(sessionInfo.receiverId!= null && 
						sessionInfo.receiverId.equals("110")){
					return true;
				}
				showOptionDialog(sessionInfo,v);
				return true;
			}
		});
		// msgType 0 is text and 1 is an image; any other value is treated as voice.
		if (sessionInfo.msgType == 0) {
			holder.msgContent.setVisibility(View.VISIBLE);
			holder.imageShow.setVisibility(View.GONE);
			holder.voiceBox.setVisibility(View.GONE);


				holder.msgContent.setTextColor(Color.BLACK);

			// Converts emoticon codes in the text into image spans before display.
			CharSequence mCharSequence = SmileyParser.getInstance().addSmileySpans(sessionInfo.msgContent);

			holder.msgContent.setText(mCharSequence);
			holder.msgContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else if (sessionInfo.msgType == 1) {
			// Clears the background and minimum size a recycled row may still hold from a previous
			// picture.
			holder.msgContent.setVisibility(View.GONE);
			holder.imageShow.setVisibility(View.VISIBLE);
			holder.imageShow.setBackgroundDrawable(null);
			holder.imageShow.setMinimumHeight(0);
			holder.imageShow.setMinimumWidth(0);
			holder.voiceBox.setVisibility(View.GONE);

			/**
			 * 可以同时处理sd卡图片显示以及从网络下载原图
			 */

			if(!TextUtils.isEmpty(sessionInfo.thimageUrl)){
				mImageLoaderIm.DisplayImage(sessionInfo.thimageUrl, holder.imageShow);
			}
			else if (!TextUtils.isEmpty(sessionInfo.localPathSmall)) {

				/**
				 * 如果是存在sd卡根据压缩压缩图片
				 */

				if (sessionInfo.localPathSmall
						.contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					
					Bitmap bm;
					int pix;
					if (ConfigDatas.KEY_INT_SCREENWIDTH == 320) {
						pix = CommonUtils.productPix(context, 120);
					} else if (ConfigDatas.KEY_INT_SCREENWIDTH <= 540) {
						pix = CommonUtils.productPix(context, 160);
					} else {
						pix = CommonUtils.productPix(context, 260);
					}
					
					// CommonUtils.comp decodes the file scaled by pix; a null result leaves the
					// background empty.
					bm = CommonUtils.comp(sessionInfo.localPathSmall, pix);

					if (bm != null) {
						Drawable drawable = new BitmapDrawable(bm);
						holder.imageShow.setBackgroundDrawable(drawable);

					}

				}else{

					int pix;
					if (ConfigDatas.KEY_INT_SCREENWIDTH == 320) {
						pix = CommonUtils.productPix(context, 120);
					} else if (ConfigDatas.KEY_INT_SCREENWIDTH <= 540) {
						pix = CommonUtils.productPix(context, 160);
					} else {
						pix = CommonUtils.productPix(context, 260);
					}
					Bitmap bm = CommonUtils.comp(sessionInfo.localpath, pix);
					if (bm != null) {
						Drawable drawable = new BitmapDrawable(bm);
						holder.imageShow.setBackgroundDrawable(drawable);
					}
				}
			}
			// Returning false leaves the long press unconsumed, so Android still delivers the
			// click when the finger lifts.
			holder.imageShow.setOnLongClickListener(new OnLongClickListener() {


				@Override
				public boolean onLongClick(View v) {
					showOptionDialog(sessionInfo,v);
					return false;
				}
			});

			// Prefers the remote imageUrl and falls back to localpath. Either way, the host
			// activity must be MsgSendImActivty for the cast to hold.
			holder.imageShow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(sessionInfo.imageUrl)){
						((MsgSendImActivty) context).getImageLarge(sessionInfo.imageUrl,(MsgSendImActivty)context);
					}else{
						((MsgSendImActivty)context).getImageLarge(sessionInfo.localpath,(MsgSendImActivty)context);
					}
				}

			});
		
		} else {
			// The clip's file name is resId plus ".damr". An empty localpath is filled in with
			// card root + MEDIAPATH + that name and written back into the session object, so later
			// binds reuse it.
			String mediaName =sessionInfo.resId+ ".damr";
			holder.msgContent.setVisibility(View.GONE);
			holder.imageShow.setVisibility(View.GONE);
			holder.voiceBox.setVisibility(View.VISIBLE);
			holder.voiceBox.setFocusable(false);
			holder.voiceBox.setClickable(false);
			if (sessionInfo.localpath.equals("")) {
				String root = SDFiletools.getCardRoot(context);
				String media_path = root + ConfigDatas.MEDIAPATH;
				sessionInfo.localpath = media_path	+ mediaName;
			}

			// While the file is absent the layout is disabled, so it cannot be tapped, and
			// MediaLoader fetches the clip into it.
			File resourceFile = new File(sessionInfo.localpath);
			if (!resourceFile.exists()) {
				holder.msgLayout.setEnabled(false);
				mMediaLoader.DisplaySound(sessionInfo.mediaUrl, holder.msgLayout);
				holder.mMediaTime.setText(sessionInfo.play_duration+"");

			} else {
				long mFileLength = resourceFile.length();
				holder.mMediaTime.setVisibility(View.VISIBLE);
				int lastTime = (int) (60 * mFileLength / 1024 / 101);
				
				holder.mMediaTime.setText(sessionInfo.play_duration+"");
			}
			// Both branches end up showing play_duration as the clip length.
			holder.mMediaTime.setVisibility(View.VISIBLE);
			holder.mMediaTime.setText(sessionInfo.play_duration+"");

			holder.msgLayout.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showOptionDialog(sessionInfo,v);
					return true;
				}
			});
			// Toggles playback with one shared checked box. The previous box is always unchecked
			// first. If something is playing and a different box is tapped, that clip plays
			// instead. If the same box is tapped, playback stops and resets. If nothing is
			// playing, the tapped clip starts. The source is localpath when that file exists,
			// otherwise the FileCache copy of mediaUrl.
			holder.msgLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("点击事件", "被点击");
					ViewGroup mViewGroup = (ViewGroup)v;
					int mIndex = mViewGroup.getChildCount();
					
					CheckBox mCheckBox = (CheckBox)v.findViewById(R.id.voice_button);
					if (nowmsgVoiceBox != null) {
						nowmsgVoiceBox.setChecked(false);
					}

					// Example: tap A while idle, and A is checked and isPlaying becomes true. Tap
					// B, and A is unchecked while B is checked and plays. Tap B again, and the
					// stop branch runs, leaving no box checked.
					if (isPlaying) {
						if (mCheckBox != nowmsgVoiceBox) {
							nowmsgVoiceBox = mCheckBox;
							nowmsgVoiceBox.setChecked(true);
							File resourceFile = new File(sessionInfo.localpath);
							if (resourceFile.exists()) {
								play(sessionInfo.localpath);
							} else {

								FileCache mFile = new FileCache(context);
								if (mFile.getFile(sessionInfo.mediaUrl)	.exists()) {
								
									play(mFile.getFile(sessionInfo.mediaUrl).getAbsolutePath());
								}
							}
						} else {
							nowmsgVoiceBox.setChecked(false);
							nowmsgVoiceBox = null;
							isPlaying = false;
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
					} else {
						nowmsgVoiceBox = mCheckBox;

						nowmsgVoiceBox.setChecked(true);
						isPlaying = true;
						File resourceFile = new File(sessionInfo.localpath);
						if (resourceFile.exists()) {
							play(sessionInfo.localpath);
						} else {
							FileCache mFile = new FileCache(context);
							if (mFile.getFile(sessionInfo.mediaUrl)	.exists()) {
								
								play(mFile.getFile(sessionInfo.mediaUrl).getAbsolutePath());
							}
						}
					}
			
				}

			});
		}
		// A negative msgId marks a failed send. msgTime is overwritten in the session object with
		// the failure text and then shown.
		if(sessionInfo.msgId < 0){
			sessionInfo.msgTime = "发送失败";
			holder.sayTimeText.setText(sessionInfo.msgTime);
		}else{
			holder.sayTimeText.setText(sessionInfo.msgTime);
		}
		return convertView;
	}

	
	/**
	 * Reads only the image bounds, then scales both sides so the longer one equals pix. Example:
	 * 800x400 with pix 200 gives a factor of 0.25 and a minimum size of 200x100.
	 */
	private void setMinSize(ViewHolder holder, String smallerImagePath,
			int pix) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(smallerImagePath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float baseSize = Math.max(w, h);
			int requestSize = pix;
		float be = (float) requestSize / (float) baseSize;
		int minW = (int) (w * be);
		int minH = (int) (h * be);
		holder.imageShow.setMinimumHeight(minH);
		holder.imageShow.setMinimumWidth(minW);
	}

	/**
	 * Inflates with no parent, so the root's layout params come from the ListView once the row is
	 * attached.
	 */
	@SuppressLint("InflateParams")
	private View productOtherView(HFSessionInfo sessionInfo,ViewHolder holder) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.comunicatecontentotheritem, null);
		holder.itemType = TYPE_OTHER_SAY;
		convertView.setTag(holder);
		return convertView;
	}

	@SuppressLint("InflateParams")
	private View productSelfView(HFSessionInfo sessionInfo,ViewHolder holder) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.comunicatecontentselfitem, null);
		holder.itemType = TYPE_SELF_SAY;
		convertView.setTag(holder);
		
		return convertView;
	}
	
	/**
	 * 暂停音频
	 */
	boolean isPause;
	/**
	 * Sets isPause even when nothing is playing; resumePlaySound only restarts if a box is still
	 * selected.
	 */
	public void pausePlaySound() {
		isPause = true;
		if(mediaPlayer!= null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		
	}
	/**
	 * 恢复音频
	 */
	public void resumePlaySound() {
		// Restarts only when paused, with a selected box and a position past zero; isPause is
		// cleared only inside this check.
		if(mediaPlayer!= null && isPause && nowmsgVoiceBox != null){
			if (mediaPlayer.getCurrentPosition() > 0) {
				mediaPlayer.start();	
			}
			isPause = false;	
		}
	}
	/**
	 * Acts only while the player is running; nowmsgVoiceBox and its checked state are left as they
	 * are.
	 */
	public void stopMedia(){
		if(mediaPlayer.isPlaying()){
			isPlaying = false;
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}
	@Override
	public int getItemViewType(int position) {
		// Relies on the singleton user id to split own messages from the other party's.
		return hxqsessionInfos.get(position).senderId == UserInfo
				.getInstance(false).userId ? TYPE_SELF_SAY
				: TYPE_OTHER_SAY;
	}

	@Override
	public int getViewTypeCount() {
		// Android requires view types in the range 0 to count-1; the two types used are 1 and 2,
		// so a count of 3 covers them.
		return 3;
	}

	private LinearLayout findViewById(int saycontent) {
		return null;
	}

	/**
	 * Only the static view map is cleared; the message list is untouched.
	 */
	public void clearList() {
		hasViews.clear();
	}

	private void getIconResource(final String result,
			final String url, final int what,
			final View view) {
		
	}

	private void downResource(final HFSessionInfo info,
			final String filename, final long what, 
			final View view) {
		
				
	}

	/**
	 * Playback state shared by every voice row. nowmsgVoiceBox is the checked box of the clip in
	 * progress, and isPlaying tells the click handler whether to switch or start.
	 */
	int startIndex;
	int clickPosition;
	MediaPlayer mediaPlayer;
	CheckBox nowmsgVoiceBox;
	boolean isPlaying;
	public int maxDeteleNum = Integer.MAX_VALUE;
	Map<Long, SoftReference<Drawable>> imageCache = new HashMap<Long, SoftReference<Drawable>>();
	
	/**
	 * Completion and error both uncheck the current box, drop it and clear isPlaying. onError
	 * returns false, which under MediaPlayer's contract also triggers the completion listener.
	 */
	public void initM() {

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (nowmsgVoiceBox != null) {
					nowmsgVoiceBox.setChecked(false);
				}
				nowmsgVoiceBox = null;
				isPlaying = false;
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.v("msg", ">>>>>>>>>>>>>setOnErrorListener");
				if (nowmsgVoiceBox != null) {
					nowmsgVoiceBox.setChecked(false);
				}
				nowmsgVoiceBox = null;
				isPlaying = false;

				return false;
			}
		});

	}
	
	/**
	 * 读取本地txt文档
	 * @param strFilePath 文档地址
	 * @return 返回字符串
	 */
	public String ReadTxtFile(String strFilePath)
    {
        // Reads the file line by line, appending "\n" after every line, the last one included. A
        // directory, a missing file or a read error yields the empty string or whatever was read
        // before the failure.
        String path = strFilePath;
        String content = ""; //文件内容字符串
            //打开文件
            File file = new File(path);
            //如果path是传递过来的参数，可以做一个非目录的判断
            if (file.isDirectory())
            {
            	Log.d("TestFile", "The File doesn't not exist.");
            }
            else
            {
                try {
					InputStream instream = new FileInputStream(file); 
					if (instream != null) 
					{
					    InputStreamReader inputreader = new InputStreamReader(instream);
					    BufferedReader buffreader = new BufferedReader(inputreader);
					    String line = "";
					    //分行读取
					    while (( line = buffreader.readLine()) != null) {
					        content += line + "\n";
					    } 
					    instream.close();//关闭输入流
					}
				} catch (FileNotFoundException e) {
					Log.d("TestFile", "The File doesn't not exist.");
				} catch (IOException e) {
					Log.d("TestFile", e.getMessage());
				}
            }
               return content;
           
            
    }
	
	
	/**
	 * A message still sending only gets a toast, and a positive msgId does nothing. Otherwise a
	 * dialog is shown. With msgId 0 it has a title and no items; with a negative msgId it offers
	 * resend and cancel. Example: msgId -1 with isNowSend 0 shows both options.
	 */
	private void showOptionDialog(final HFSessionInfo sessionInfo,final View v){
		if(sessionInfo.isNowSend == 1){
			Toast.makeText(context, "数据正在发送中", Toast.LENGTH_SHORT).show();
		}
		else if(sessionInfo.msgId > 0){
			
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("请选择操作");
			if(sessionInfo.msgId >= 0){
				
			}else{
				if(sessionInfo.isNowSend == 1){
					
				}else{
					String[] items = { "重发", "取消" };
					builder.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resend marks the message as sending and looks for the progress bar
							// to show it. A LinearLayout (the voice layout) is searched directly;
							// any other view is searched from its parent, or its grandparent when
							// the parent is not a RelativeLayout.
							if (which == 0) {// 重发
								sessionInfo.isNowSend = 1;
								if(v instanceof LinearLayout){
									try{
										v.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
									} catch (Exception e) {
										Log.d("delete","null 指针");
									}
								    
								}else{
									View mView = (View)v.getParent();
									if(mView instanceof RelativeLayout){
										mView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
									}else{
										mView = (View)mView.getParent();
										mView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
									}
								}
								HFSessionInfo info = sessionInfo;
								sessionInfo.contentbytes = ByteString.copyFrom(new byte[20]);
								// dispatchMessage runs the handler on the calling thread at once,
								// rather than queueing, so the resend starts before the dialog is
								// dismissed.
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = sessionInfo;
								MsgSendImActivty.staticHandler.dispatchMessage(msg);
							}
							dialog.dismiss();
						}
					});
				}
					
			}
			builder.create().show();
		}
	}
	/**
	 * The player is reset before every new source, so a previous track in any state is discarded.
	 * If setDataSource or prepare throws an IOException, the error is logged, the current box is
	 * unchecked and start is not called.
	 */
	private void play(String path) {
		mediaPlayer.reset();
		try {
			Log.d("mediaplay",path);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			if (nowmsgVoiceBox != null) {
				nowmsgVoiceBox.setChecked(false);
			}
			nowmsgVoiceBox = null;
			isPlaying = false;
			return;
		}
		// Reached only after a successful prepare, which is synchronous and blocks the calling
		// thread while the clip loads.
		mediaPlayer.start();
	}
}
