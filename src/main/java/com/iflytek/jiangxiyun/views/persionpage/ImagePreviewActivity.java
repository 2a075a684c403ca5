/*
 * Shows a full-screen, swipeable preview of a list of image URLs, and lets the user comment on the
 * photo on screen. Each page zooms in from the position of its grid thumbnail, and closing zooms
 * back out to it. onCreate reads the URLs, photo records, grid geometry and start index from the
 * launching Intent, then builds the pager and the title, bottom and loading overlays in code. The
 * page index in mcurrentPosition is shared by the title counter, the comment-detail launch, the
 * comment request and the closing transition. Comment text arrives as an EventBus event while the
 * activity is started and is sent with an HTTP GET.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.extra.RequestManager;
import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.PhotoInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.ui.SmoothImageView;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.jiangxiyun.views.MyViewPager;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole screen is built in code, apart from the bottom bar, which is inflated from a layout
 * resource.
 */
public class ImagePreviewActivity extends Activity {

    private final static String TAG = "ImagePreviewActivity";
    private SmoothImageView mimageView = null;
    private MyViewPager mViewPager = null;
    private ArrayList<PhotoInfo> photoInfos = null;
    //当前所在的Page位置
    private int mcurrentPosition = 0;
    //初始Page位置
    private int initPos = 0;
    private RelativeLayout mrlayoutMain = null;
    private RelativeLayout mrlayoutLoading = null;
    private RelativeLayout mrlayoutTitle = null;
    private View mrlayoutBottom = null;
    /**
     * Also used by doBack to look up the image view of the current page.
     */
    private ViewPagerAdapter madapter = null;
    /**
     * Image URLs, one per page; must be non-null because its size is read when the title is first
     * filled in.
     */
    private ArrayList<String> mDatas;
    private TextView mtxtNum = null;
    private TextView mtxtComment = null;
    private RelativeLayout mLayoutCommentDetail = null;
    /**
     * View id given to the loading spinner so the hint text can be placed BELOW it.
     */
    private static final int INT_ID_IMAGE = 0x01;
    
    /**
     * Grid geometry of the thumbnail list that launched this screen; instantiateItem uses it to
     * find where each page's thumbnail sat.
     */
    private int columns,vSpacing,hSpacing;
    /**
     * Screen position of the thumbnail at initPos, as passed in the Intent.
     */
    private int mInitLocationX,mInitLocationY;
    //当前location信息
    private int mLocationX,mLocationY;
    /**
     * Size of one thumbnail: the start size of the zoom-in and the grid step together with the
     * spacings.
     */
    private int mWidth,mHeight;
    /**
     * X of the last ACTION_DOWN on the pager, compared on ACTION_UP to detect a tap.
     */
    private float xLoacation = 0;
    /**
     * Time of the last accepted doBack; starts at 0, so the first back is always accepted.
     */
    private long mlastClickTime = 0;
    private DynamicComment dynamicCommentDialog;
    private String uid;
    private AsyncHttpClient client;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run first, because the adapter, the start page and the title all read the extras it
        // loads.
        getDataFromIntent();

        
        mrlayoutMain = new RelativeLayout(this);
        ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mrlayoutMain.setLayoutParams(rparams);
        
        mViewPager = new MyViewPager(this);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(lparams);
        madapter = new ViewPagerAdapter(mDatas);
        mViewPager.setAdapter(madapter);
        // Keeps up to three pages on each side of the current one alive, so instantiateItem also
        // runs for neighbours, and each of them shows the shared loading overlay.
        mViewPager.setOffscreenPageLimit(3);
        // Set before the listener is attached, so onPageSelected is not called for the start page;
        // the title is filled explicitly after setContentView.
        mViewPager.setCurrentItem(mcurrentPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                mcurrentPosition = position;
                updataTitleStatus();
            }

        });
        
        mrlayoutMain.addView(mViewPager);
        // Title and bottom bar are added after the pager so they draw above it. The loading
        // overlay is added last so it covers everything.
        createTitle();
        createCommentView();
        RelativeLayout.LayoutParams loadingLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mrlayoutLoading = createLoadingLayout();
        mrlayoutMain.addView(mrlayoutLoading,loadingLP);
        setContentView(mrlayoutMain);
        updataTitleStatus();
        
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		boolean ret = false;
                // A tap is a DOWN/UP pair with under 3 px of horizontal movement. For example,
                // DOWN at x=100 and UP at x=101.5 gives 1.5, which counts as a tap, while UP at
                // x=110 does not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	xLoacation = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning true consumes the UP, so the pager never processes it. This
                    // happens only once the loading overlay is hidden; otherwise false lets the
                    // pager handle the touch as usual.
                    if (mrlayoutLoading.getVisibility() == View.GONE && Math.abs(xLoacation - event.getX()) < 3)
                        ret = true;
                }
                return ret;
            }

        });

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so comment events are received only while the
        // activity is visible.
        EventBus.getDefault().register(this);
    }
    
    private void createTitle(){
        mrlayoutTitle = new RelativeLayout(this);
        RelativeLayout.LayoutParams rparamsTitle = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mtxtNum = new TextView(this);
        RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mtxtNum.setTextColor(Color.WHITE);
        mtxtNum.setTextSize(20);
        llparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mrlayoutTitle.addView(mtxtNum,llparams);
        // Starts hidden; the first page's zoom-in reveals it via showTitleBar.
        mrlayoutTitle.setVisibility(View.INVISIBLE);
        mrlayoutTitle.setBackgroundColor(Color.BLACK);
        // Semi-transparent so the image stays visible beneath the counter.
        mrlayoutTitle.setAlpha((float) 0.7);
        mrlayoutMain.addView(mrlayoutTitle,rparamsTitle);
    }

    private void createCommentView() {
    	mrlayoutBottom = LayoutInflater.from(this).inflate(R.layout.layout_comment, null);
    	// Hidden until the zoom-in completes, like the title.
    	mrlayoutBottom.setVisibility(View.INVISIBLE);
        mtxtComment = (TextView) mrlayoutBottom.findViewById(R.id.txt_comment);
        mLayoutCommentDetail = (RelativeLayout) mrlayoutBottom.findViewById(R.id.layout_comment_detail);
        mtxtComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is made on every tap. The text entered there comes back through
				// onEventMainThread rather than a callback.
				dynamicCommentDialog = new DynamicComment(ImagePreviewActivity.this, R.style.InputStyle);
				dynamicCommentDialog.show();
				dynamicCommentDialog.editText.setHint("评论");
				setKeyboardFocus(dynamicCommentDialog.editText);
			}
		});
        mLayoutCommentDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImagePreviewActivity.this,PhotoDetailActivity.class);
				// Assumes photoInfos holds an entry for every page index of mDatas, in the same
				// order.
				intent.putExtra("PhotoInfo", (Serializable) photoInfos.get(mcurrentPosition));
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
        RelativeLayout.LayoutParams rparamsBottom = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rparamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mrlayoutMain.addView(mrlayoutBottom,rparamsBottom);
    	
    }
    
    private void createBottomBtn(){
    	mrlayoutBottom = new RelativeLayout(this);
    	RelativeLayout.LayoutParams rparamsBottom = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	rparamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mtxtComment = new TextView(this);
        RelativeLayout.LayoutParams commontParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mtxtComment.setTextColor(getResources().getColor(R.color.sun_main_color));
        Drawable drawable = getResources().getDrawable(R.drawable.dynamic_comment_selector);
        mtxtComment.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        mtxtComment.setCompoundDrawablePadding(7);
        mtxtComment.setText("评论");
        mtxtComment.setTextSize(DisplayManager.getRealHeight(18));
        mtxtComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dynamicCommentDialog = new DynamicComment(ImagePreviewActivity.this, R.style.InputStyle);
				dynamicCommentDialog.show();
				dynamicCommentDialog.editText.setHint("评论");
				setKeyboardFocus(dynamicCommentDialog.editText);
			}
		});
        commontParams.topMargin = 20;
        commontParams.bottomMargin = 20;
        commontParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mrlayoutBottom.setBackgroundColor(Color.WHITE);
        mrlayoutBottom.setVisibility(View.INVISIBLE);
        mrlayoutMain.addView(mrlayoutBottom,rparamsBottom);
    }
    
    private void  setKeyboardFocus(final EditText primaryTextField){
        // The 100 ms delay lets the dialog finish showing. The synthetic DOWN/UP touch at (0,0)
        // then focuses the field, and the cursor is moved to the end of any existing text.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                primaryTextField.setSelection(primaryTextField.getText().length());
            }
        }, 100);

    }
    
    private void updataTitleStatus(){
        // Shown 1-based; page index 0 of 5 URLs reads "1/5".
        mtxtNum.setText((mcurrentPosition + 1) + "/" + mDatas.size());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity closes through the zoom-out transition instead of
        // finishing at once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void getDataFromIntent(){
    	// Extras missing from the Intent fall back to 0 for numbers and null for the lists. A
    	// columns value of 0 is treated as one column by the adapter.
    	photoInfos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("PhotoInfos");
    	uid = getIntent().getStringExtra("uid");
        mDatas = (ArrayList<String>) getIntent().getSerializableExtra("images");
        //列数
        columns = getIntent().getIntExtra("numColumns", 0);
        //行间距
        vSpacing = getIntent().getIntExtra("verticalSpacing", 0);
        //列间距
        hSpacing = getIntent().getIntExtra("horizontalSpacing", 0);
        //初始位置xy坐标
        mInitLocationX = getIntent().getIntExtra("locationX", 0);
        mInitLocationY = getIntent().getIntExtra("locationY", 0);
        // The current location starts at the initial thumbnail and is overwritten per page in
        // instantiateItem.
        mLocationX = mInitLocationX;
        mLocationY = mInitLocationY;
        //图片本身宽高
        mWidth = getIntent().getIntExtra("width", 0);
        mHeight = getIntent().getIntExtra("height", 0);
        //当前位置
        initPos = getIntent().getIntExtra("position", 0);
        mcurrentPosition = initPos;
        Log.d(TAG, "mWidth=" + mWidth + ",mHeight=" + mHeight + ",mLocationX=" + mLocationX + ",mLocationY=" + mLocationY);
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window exit animation when finishing, so only the image's own zoom-out is
        // seen.
        if(isFinishing()){
            overridePendingTransition(0, 0);
        }
    }
    
    private RelativeLayout createLoadingLayout(){
        RelativeLayout loadingLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsTxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView spaceshipImage = new ImageView(this);
        spaceshipImage.setId(INT_ID_IMAGE);
        spaceshipImage.setImageResource(R.drawable.img_loading);
        TextView tipTextView = new TextView(this);
        tipTextView.setText("请稍候...");
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        // The spin animation starts at creation and keeps running while the overlay is hidden and
        // shown again.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        layoutParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsImage.setMargins(35, 25, 35, 0);
        layoutParamsTxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsTxt.addRule(RelativeLayout.BELOW, INT_ID_IMAGE);
        layoutParamsTxt.setMargins(0, 5, 0, 0);
        loadingLayout.addView(spaceshipImage,layoutParamsImage);
        loadingLayout.addView(tipTextView,layoutParamsTxt);
        loadingLayout.setBackgroundColor(Color.BLACK);
        // Half-transparent black, so the thumbnail shows through while the full image loads.
        loadingLayout.setAlpha((float) 0.5);
        return loadingLayout;
    }
    
    /**
     * Visibility is set before the animation so the slide-in plays on a visible view.
     */
    private void showTitleBar(){
        mrlayoutTitle.setVisibility(View.VISIBLE);
        Animation animationTop = AnimationUtils.loadAnimation(this, R.anim.top_in);
        mrlayoutTitle.setAnimation(animationTop);
        animationTop.start();
    }
    /**
     * Made invisible at once and the slide-out animation is then attached; the two hide methods
     * run together from doBack.
     */
    private void hideTitleBar(){
        mrlayoutTitle.setVisibility(View.INVISIBLE);
        Animation animationTop = AnimationUtils.loadAnimation(this, R.anim.top_out);
        mrlayoutTitle.setAnimation(animationTop);
        animationTop.start();
    }
    
    private void showBottomBtn(){
    	 mrlayoutBottom.setVisibility(View.VISIBLE);
         Animation animationBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
         mrlayoutBottom.setAnimation(animationBottom);
         animationBottom.start();
    }
    
    private void hideBottomBtn(){
    	mrlayoutBottom.setVisibility(View.INVISIBLE);
        Animation animationTop = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        mrlayoutBottom.setAnimation(animationTop);
        animationTop.start();
    }
    
    /**
     * ViewPager适配器
     */
    class ViewPagerAdapter extends PagerAdapter {
        //图片地址列表
        private List<String> mImageItemList;
        /**
         * Holds only live pages: filled in instantiateItem and cleared in destroyItem, so lookups
         * for pages outside the offscreen window return null.
         */
        private HashMap<Integer, SmoothImageView> mapSmoothImageViews = new HashMap<Integer, SmoothImageView>();

        public ViewPagerAdapter(List<String> imageViewList) {
            mImageItemList = imageViewList;
        }

        //销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Drops the entry so getCurSmoothImageView returns null for this index until the page
            // is created again.
            mapSmoothImageViews.remove(position);
        }

        @Override
        public int getCount() {
            return mImageItemList.size();
        }

        //获得当前界面
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Tapping the image closes the preview, just like the back key.
            final SmoothImageView imageView = new SmoothImageView(ImagePreviewActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack();
                }
            });
            //根据网格中的行列偏移计算该页缩略图的起始位置
            int cols = columns > 0 ? columns : 1;
            int initPosX = initPos % cols;
            int initPosY = initPos / cols;
            int currentPosX = position % cols;
            int currentPosY = position / cols;
            if(columns > 1){
                mLocationX = mInitLocationX + ((currentPosX - initPosX) * (mWidth + hSpacing));
                mLocationY = mInitLocationY + ((currentPosY - initPosY) * (mHeight + vSpacing));
            }else{
                // With one column or none, pages are laid out horizontally: page initPos+2 starts
                // at initX + 2*(mWidth+hSpacing), and Y stays fixed.
                mLocationY = mInitLocationY;
                mLocationX = mInitLocationX + ((position - initPos) * (mWidth + hSpacing));
            }
            // mLocationX/Y are written into this view before the next page overwrites the shared
            // fields.
            imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            imageView.transformIn();
            imageView.setOnTransformListener(new SmoothImageView.TransformListener() {
            	
                @Override
                public void onTransformComplete(int mode) {
                    // Only mode 1 is acted on here. The bars are shown and the background made
                    // black once, guarded by the title's visibility, so neighbouring pages
                    // finishing later do not replay the animations.
                    if (mode == 1) {
                        if(mrlayoutTitle.getVisibility() != View.VISIBLE){
                            showTitleBar();
                            showBottomBtn();
                            mrlayoutMain.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
            });
            mapSmoothImageViews.put(position, imageView);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Shown for every page created, including offscreen neighbours; whichever load
            // finishes first hides it.
            mrlayoutLoading.setVisibility(View.VISIBLE);
            String strURL = mImageItemList.get(position);
			// Supplies the display options used for the quick thumbnail load below.
			EduApplication app = (EduApplication) ImagePreviewActivity.this.getApplicationContext();
            //加载缩略图
            ImageLoader.getInstance().displayImage(strURL, imageView, app.getOptionsForThumb());
            //加载原图
			RequestManager.getImageLoader().get(strURL,
				new com.android.volley.toolbox.ImageLoader.ImageListener(){

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a failed full-size load the overlay is hidden and the thumbnail stays
						// in place.
						mrlayoutLoading.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(
							com.android.volley.toolbox.ImageLoader.ImageContainer response,
							boolean arg1) {
						// Volley may call onResponse before the bitmap is ready, with a null
						// bitmap. That call is skipped, so the overlay stays until the real image
						// arrives.
						Bitmap bm = response.getBitmap();
						if (bm != null && imageView != null) {
							imageView.setImageBitmap(bm);
							mrlayoutLoading.setVisibility(View.GONE);
						}
					}
                	
                }, 
	                DisplayManager.getDisplayWidth(),
	                DisplayManager.getDisplayHeight());

            container.addView(imageView);
            return imageView;

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as the key object.
            return arg0 == arg1;
        }
        
        public SmoothImageView getCurSmoothImageView(int position) {
        	return mapSmoothImageViews.get(position);
        }

    }
    
    private void doBack(){
        long curClickTime = System.currentTimeMillis();
        // Ignores repeat calls within 500 ms. For example, back at t=1000 and again at t=1300
        // gives 300, so the second is dropped.
        if((curClickTime-mlastClickTime) >= 500){
            mlastClickTime = curClickTime;
            // Clears the black background so the screen beneath is visible while the image shrinks
            // back.
            mrlayoutMain.setBackgroundResource(R.drawable.transparent);
            hideTitleBar();
            hideBottomBtn();
            mimageView = madapter.getCurSmoothImageView(mcurrentPosition);
            if(mimageView != null){
            	if (mimageView.getDrawable() != null) {
            		// Replaces the zoom-in listener, so finishing waits for the zoom-out to report
            		// mode 2.
            		mimageView.setOnTransformListener(new SmoothImageView.TransformListener() {

		                @Override
		                public void onTransformComplete(int mode) {
		                    if (mode == 2) {
		                        finish();
		                    }
		                }
		            });
		            mimageView.transformOut();
            	} else {
            		// With no image drawn there is nothing to animate, so the activity closes
            		// immediately.
            		finish();
            	}	
            } else {
            	finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    public void onEventMainThread(DynamicEvents events) {

		switch (events.getType()) {
		// Only type 3331 is handled; the object it carries is taken as the comment text, and every
		// other type is ignored.
		case 3331:
			String content = (String) events.getObject();
			HttpAddComment(content);
			break;
		}
	}

	private void HttpAddComment(String content) {
		// ########添加评论########

		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		RequestParams params = new RequestParams();
		// The photo on screen when the event arrives is the one commented on, taken through
		// mcurrentPosition.
		params.put("row_id", photoInfos.get(mcurrentPosition).getId()); // 当前照片的ID
		// uid comes from the launching Intent; the commenter's id comes from the cached user info
		// and fills both uid and app_uid.
		params.put("mid", uid); // 照片所属用户ID
		params.put("uid", userInfo.getUid()); // 评论者ID
		params.put("app_uid", userInfo.getUid()); // 评论者ID
		params.put("content", content); // 评论内容
		params.put("table_name", "photo"); // 表名

		EduApplication app = (EduApplication) getApplicationContext();
		client = app.getClient();
		String url = "http://edu-sns.example/EduSNS/addComment?clientType=2";// 评论添加接口
		// Sent with GET, so the parameters, including the comment text, go into the query string.
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject jsonObject;
				// Decoded with the platform default charset before being parsed as JSON.
				String str = new String(arg2);
				try {
					jsonObject = new JSONObject(str);
					// Only status 1 counts as success. Any other status, a missing key or a body
					// that is not JSON shows the failure toast.
					if (jsonObject.getInt("status") == 1) {
						new ToastUtil().showHookToast(ImagePreviewActivity.this, "评论成功");
					} else {
						new ToastUtil().showErrorToast(ImagePreviewActivity.this, "评论失败！");
					}
				} catch (JSONException e) {
					new ToastUtil().showErrorToast(ImagePreviewActivity.this, "评论失败！");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Called for transport failures and non-2xx replies, which get a network error
				// toast instead of the comment failure one.
				new ToastUtil().showErrorToast(ImagePreviewActivity.this,
						"请求失败，请检查网络！");
			}
		});
	}
}
