/*
 * Shows the reader comments for one news article in a pull-to-refresh list, and lets the user post
 * a comment and add the article to a collection. GetDatas fetches a page of comments on a
 * background thread into tmpcomments, and the Handler's message 210 then appends them to comments,
 * which ItemAdapter renders. Pulling from the start reloads page 1; pulling from the end asks for
 * the next page while currentNo is below pageCount. The first page's JSON is kept in ACache under
 * tag plus the article id, so it can be shown when there is no network at launch. PostDatas and
 * CollectArticle send session cookies from the same cache, save any cookies the server returns,
 * and report their outcome to the Handler as a message code.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.ComentContent;
import com.pelrolio.newsreader.util.Comment;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.NetJudge;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity{
	/****************其他变量*****************/
		private  String tag = "CommentActivity---";
		/**
		 * Base of the comment-page address; onCreate appends the article id and "/comment/", and
		 * GetDatas appends the page number.
		 */
		private String tmpUrl = MainTabHost.preUrl+MainTabHost.phoneType+"/";
		/**
		 * Shared by all GetDatas tasks: each constructor overwrites it, and the task's background
		 * request reads it later.
		 */
		private  String url;
		/**
		 * Rows shown by ItemAdapter; it is only appended to in message 210 or the offline branch
		 * of onCreate, and only cleared by a pull from the start.
		 */
		private List<ComentContent> comments = new ArrayList<ComentContent>();
		/**
		 * Staging list filled by dealDatas for a single page; GetDatas clears it on the background
		 * thread before each request, and the Handler copies it into comments.
		 */
		private List<ComentContent> tmpcomments = new ArrayList<ComentContent>();
		/**
		 * Defaults to 1 when the starting Intent carries no "newsId" extra.
		 */
		private  int newsId;
		/******************rcv*****************************/
		private ItemAdapter  adapter;
		/**
		 * Holds currentNo and pageCount of the last page parsed; GetDatas replaces it with a fresh
		 * instance before every parse.
		 */
		private Comment comment;
		private   ListView listView;
		private PullToRefreshListView mPullRefreshListView ;
		/*****************pop界面****************************/
		private  View  popView; 
		/**
		 * First bound to the layout's edit_comment field; comm() rebinds it to the popup's field,
		 * so later posts and the message-200 cleanup use whichever was bound last.
		 */
		private  EditText  commentEditText;
		private String  postUrl;
		private  String collectUrl;
		/******************ACache**************************/
		private ACache mCache;
		private final String JSESSIONID = "JSESSIONID";
		/**
		 * Read from the cache once in onCreate and used only by CollectArticle; PostDatas reads
		 * the cache again at each request instead.
		 */
		private String JSESSIONIDCookie="",springCookie="";
		private final String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
		private PopupWindow mPopupWindow;
		private String  userId;
		private  String  userName,content;
		private boolean loading;//评论页正在加载：建GetDatas时置true，消息210里置false

		/******Handler*****/
			private   Handler  handler=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					// Message codes: 100 collection saved, 200 comment posted, 210 staged page
					// ready, 220 no further pages, 300 only ends the refresh indicator, 404 shows
					// the network-problem toast.
					switch (msg.what) {
					case 100:
						Toast.makeText(CommentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						break;
					case 200:
						// Hides the keyboard and empties the input only after the server has
						// accepted the post.
						InputMethodManager imm = (InputMethodManager) commentEditText.getContext()
					    		.getSystemService(Context.INPUT_METHOD_SERVICE);
					    	    if (imm.isActive()) 
					    	      {
					    	       imm.hideSoftInputFromWindow(commentEditText.getApplicationWindowToken(), 0);
					    	      }
					    	    commentEditText.setText("");
							Toast.makeText(CommentActivity.this, "发表成功!", Toast.LENGTH_SHORT).show();
							break;
					case 210:
							// Appends rather than replaces, so page 2 lands below page 1; a pull
							// from the start clears comments first so page 1 is not shown twice.
							for(int j = 0;j<tmpcomments.size();j++)
							{
								comments.add(tmpcomments.get(j));
							}
							// Lets onRefresh start another fetch; it is also reached when the
							// fetch failed, because onPostExecute always sends 210.
							loading = false;
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
							Log.e(tag,"here");
							break;
					case 220:
						// Ends the pull-from-end gesture without a request when the last page is
						// already shown.
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(CommentActivity.this, "所有评论加载完毕", Toast.LENGTH_SHORT).show();
							break;
					case 300:
						mPullRefreshListView.onRefreshComplete();
						break;
					case 404:
						showToast();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		
		@Override
		protected void onPause() {
		    super.onPause();       
		    MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
		    super.onResume();
		    MobclickAgent.onResume(this);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comment_listview);
		    commentEditText = (EditText)findViewById(R.id.edit_comment);
			newsId = getIntent().getIntExtra("newsId", 1);
			// For example, newsId 42 gives tmpUrl ending in "42/comment/", and GetDatas(3) then
			// requests ".../42/comment/3".
			tmpUrl=tmpUrl+newsId+"/comment/";
			postUrl = "http://api.example/news/app/android/"+newsId+"/comment";
			collectUrl = "http://api.example/news/appuser/collection/articles/";
			mCache = ACache.get(this);
			JSESSIONIDCookie = mCache.getAsString(JSESSIONID);
			springCookie = mCache.getAsString(spring);
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setOnRefreshListener( new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					//正在加载时只等那次的210结束下拉
					if (loading)
						return;
					// Pull from the start reloads from page 1; pull from the end loads the page
					// after currentNo.
					if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						if(NetJudge.isNetworkAvailable(CommentActivity.this))
						{
							// Clearing comments before the request means message 210 rebuilds the
							// list from page 1 alone.
							comments.clear();
							adapter.notifyDataSetChanged();
							comment.currentNo=1;
							new GetDatas(1).execute();
						}
						else
						{
							showToast();
							// Without a request there would be no 210 to finish the refresh, so
							// 300 ends the indicator.
							handler.sendEmptyMessage(300);
						}
					} 
					else {
						// With currentNo 2 and pageCount 3 this asks for page 3; once currentNo is
						// 3, message 220 reports that everything is loaded.
						if(comment.currentNo+1<=comment.pageCount)
						{
							new GetDatas(comment.currentNo+1).execute();
						}
						else
						{
							handler.sendEmptyMessage(220);
						}
					}

				}

			});
			// BOTH enables pulling from either end of the list, which feeds the two branches of
			// onRefresh.
			mPullRefreshListView.setMode(Mode.BOTH);
			listView = mPullRefreshListView.getRefreshableView();
			 comment = new Comment();
			 adapter= new ItemAdapter();
			listView.setAdapter(adapter);
			// Online, page 1 always comes from the network; the cache is read only when there is
			// no network.
			if(NetJudge.isNetworkAvailable(CommentActivity.this))
			{
				new GetDatas(1).execute();
			}
			else
			{
				JSONObject  obj = mCache.getAsJSONObject(tag+newsId);
				if(obj == null)
				{
					// With no cached page the request is still made; it fails and messages 210 and
					// 404 end the loading state and show the network toast.
					new GetDatas(1).execute();
				}
				else
				{
						Log.e(tag+"value", obj.toString());
						// Runs on the main thread and fills tmpcomments from the cached page-1
						// JSON, which also sets currentNo and pageCount for later pulls from the
						// end.
						dealDatas(obj);
						comments.clear();
						for(int j = 0;j<tmpcomments.size();j++)
						{
							comments.add(tmpcomments.get(j));
						}
						adapter.notifyDataSetChanged();
				}
			}

		}
		
		//点击非软键盘，软键盘隐藏
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	        // Returns true, consuming the touch, only when a view holds focus and the keyboard was
	        // actually hidden.
	        return  getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
	    //Toast提示
		public void showToast() {
	        LayoutInflater inflater = (LayoutInflater) getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.toast_net, null);
	        Toast toast = new Toast(CommentActivity.this);
	        toast.setView(view);
	        toast.setDuration(Toast.LENGTH_SHORT);
	        toast.show();
	    }


		public void publishComment(View view)
		{
				Log.e(tag, "发布。。。");
				// Sends the trimmed text, so input made only of spaces counts as empty.
				String content = commentEditText.getText().toString().trim();
				if(content==""||content.isEmpty()||content.length()<1)
				{
					Toast.makeText(CommentActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(NetJudge.isNetworkAvailable(CommentActivity.this))
					{
						new PostDatas(content).execute();
					}
					else
					{
						showToast();
					}
				}
		}
		
		/**
		 * Opens a bottom popup with its own input field and send button, forcing the keyboard up;
		 * the popup takes focus and closes on a touch outside it.
		 */
		public void  comm(View view)
		{
			Log.e( tag, "comment");
			popView = getLayoutInflater().inflate(R.layout.pop_layout, null);
			commentEditText = (EditText)popView.findViewById(R.id.comment); 
			commentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			//获取焦点
			mPopupWindow.setFocusable(true);
			//设置背景，在点击Pop区域外部消失
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			TextView textView = (TextView)popView.findViewById(R.id.postComment);
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text is checked after trimming, but the untrimmed text is what gets
					// posted.
					if(commentEditText.getText().toString().trim() !=""&&!(commentEditText.getText().toString().trim().isEmpty()))
					{
						new PostDatas(commentEditText.getText().toString()).execute();
					}
					else
					{
						Toast.makeText(CommentActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
		
		public  void collect(View view)
		{
			// The collection request goes in the background; its result comes back as message 100
			// or 404.
			new CollectArticle(newsId).execute();
		}
		
		public void  back(View view)
		{
			finish();
		}
		
		/*********处理数据******************/
		public  void dealDatas(JSONObject datas)
		{
			JSONObject jsonobject = datas;
			JSONArray  contentColumns;
			try {
				Log.e( tag+"jsonobject.toString()", jsonobject.toString());
				// Page fields are copied only when present, so a response without them keeps the
				// values of the Comment that getDatas just created.
				if (!jsonobject.isNull("currentNo")) {
				comment.currentNo = datas.getInt("currentNo");
				}
				if(!jsonobject.isNull("pageCount"))
				{
					comment.pageCount=datas.getInt("pageCount");
				}
				// A missing "content" array throws JSONException, which skips the cache write and
				// leaves tmpcomments with any rows already added.
				contentColumns = jsonobject
						.getJSONArray("content");
				for (int i = 0; i < contentColumns.length(); i++) {
					ComentContent comentContent= new ComentContent();
					JSONObject contentColumn = contentColumns
							.getJSONObject(i);
					comentContent.time = contentColumn
							.getLong("time");
					comentContent.userName = contentColumn
							.getString("userName");
					comentContent.content= contentColumn
							.getString("content");
					tmpcomments.add(comentContent);
				}
				// Only page 1 is cached, under a key such as "CommentActivity---42", which is the
				// key the offline branch of onCreate reads.
				if (comment.currentNo == 1)
					mCache.put(tag+newsId,jsonobject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
		}
		/**********请求数据******************/
		class  GetDatas extends AsyncTask<Void, Integer, Integer>{

			private boolean failed = true;//取到并解析了评论页才置false

			/**
			 * Setting loading here, on the main thread before execute, blocks further refreshes
			 * until message 210 arrives.
			 */
			public GetDatas(int page) {
				url = tmpUrl+page;
				loading = true;
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Clears the previous page's rows so that message 210 appends only this page.
				tmpcomments.clear();
				getDatas();
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// 210 is sent even after a failure so the refresh indicator stops and loading is
				// reset; 404 follows only when nothing was parsed.
				handler.sendEmptyMessage(210);
				if (failed)
					handler.sendEmptyMessage(404);
			}
			
			public void  getDatas()
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				 Log.e( tag+"url", url);
				try {
					HttpResponse response = httpclient.execute(httpGet);
					String strResult = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(strResult);
					// Replaced before parsing so currentNo and pageCount come from this response
					// wherever it supplies them.
					comment = new Comment();
					dealDatas(obj);
					// Reached only when both the request and the parse succeed without throwing.
					failed = false;
				
				} catch (JSONException e1) {
				
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					
					e1.printStackTrace();
				} catch (IOException e1) {
			
					e1.printStackTrace();
				}

			}
			
		}
		
		class PostDatas extends AsyncTask<Void, Integer, Integer>
		{
			private String content;
			public PostDatas(String content) {
				this.content=content;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The returned 200 or 404 is used directly as the Handler message code.
				handler.sendEmptyMessage(result);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				return postData();
			}
			
			public Integer postData()
			{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(postUrl);
				// 创建请求内容
				httppost.addHeader("Content-Type", "application/json");
				httppost.addHeader("charset", HTTP.UTF_8);
				// Session cookies are read from the cache at send time, so any cookie saved by an
				// earlier request is included.
				httppost.addHeader(
						"Cookie",
						JSESSIONID + "=" +(mCache.getAsString(JSESSIONID))
								+ ";" + spring+ "="
								+ (mCache.getAsString(spring)));
				try {

					JSONObject obj = new JSONObject();

					obj.put("content", content);
					StringEntity stringEntity = new StringEntity(obj.toString(),
							HTTP.UTF_8);
					// 设置消息实体
					httppost.setEntity(stringEntity);

					HttpResponse response = httpclient.execute(httppost);
					// Saves every cookie this client holds under its own name, so a renewed
					// JSESSIONID or remember-me cookie replaces the cached one.
					List<Cookie> cookies = httpclient.getCookieStore()
							.getCookies();

					// 读取set-cookie和JSESSIONID
					for (int i = 0; i < cookies.size(); i++) {
						mCache.put(cookies.get(i).getName(), cookies.get(i)
								.getValue());

					}
					// Any status other than 200, or any exception, is reported as 404, which shows
					// the network toast.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						return 404;
				} catch (Exception e) {
				return 404;
				}
				return 200;
		
			};
			
		}
		
		/************行适配器**********************/
		  class ItemAdapter extends BaseAdapter
		  {
			  
			  @Override
		        public int getCount() {
		            return comments.size();
		        }
			  
			  @Override
		        public Object getItem(int position) {
		            // Returns the position itself rather than the comment; nothing else in this
		            // class uses it.
		            return position;
		        }
			  
			  @Override
		        public long getItemId(int id) {
		            return id;
		        }
			  
			  @Override
			  public View getView(int position,View convertView,ViewGroup parent)
			  {
				  View view = convertView;
				  ViewHolder viewHolder = null; 
				  // Inflates and looks up the row's views only for a new row; a recycled row
				  // reuses the ViewHolder stored in its tag.
				  if ( view == null) {
					 viewHolder = new ViewHolder();
					 view = getLayoutInflater().inflate(R.layout.comment_layout, parent,  
	                            false);
	                    viewHolder.userNameTextView = (TextView) view.findViewById(R.id.userName);  
	                    viewHolder.pbTimeTextView = (TextView) view.findViewById(R.id.time);  
	                    viewHolder.contentTextView = (TextView) view.findViewById(R.id.content);  
	                    view.setTag(viewHolder);
				}else {
					  viewHolder = (ViewHolder)view.getTag(); 
				}
				  // isEmpty assumes userName and content are non-null, as dealDatas sets them from
				  // getString.
				  if(!comments.get(position).userName.isEmpty())
					  viewHolder.userNameTextView.setText(comments.get(position).userName);
				  else
					  viewHolder.userNameTextView.setText("");
				  if(!comments.get(position).content.isEmpty())
					  viewHolder.contentTextView.setText(comments.get(position).content);
				  else
					  viewHolder.contentTextView.setText("");
				    // time holds milliseconds since the epoch, shown in local time as
				    // year.month.day hour:minute.
				    SimpleDateFormat sdf= new  SimpleDateFormat( "yyyy.MM.dd HH:mm" );
			        String time = sdf.format(new Date(comments.get(position).time));
				  viewHolder.pbTimeTextView.setText(time);

				  // Every row, new or recycled, gets a listener that only hides the keyboard.
				  view.setOnClickListener(new ItemListener());
				  
				return view;
			  }
			  
			  
			  class ItemListener implements OnClickListener 
			  {
				  
				  public ItemListener() {
				}
				  @Override
				  public void onClick(View v) 
				  {
					  InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					     if (getCurrentFocus() != null)
					    	 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				  }
			
			  }
			  
			  private class ViewHolder{  
		            
		            public TextView userNameTextView;  
		            public TextView pbTimeTextView;  
		            public TextView contentTextView;  
		        }  
			  
		  }
		  
		
		class  CollectArticle extends AsyncTask<String, Integer, String>
		{
			private String articleUrl;
			/**
			 * Stays 404 when the request throws or the status is not 200, so the Handler shows the
			 * network toast.
			 */
			private int what = 404;//收藏成功才改为100

			public CollectArticle(int newsId) {
				articleUrl=collectUrl+newsId;
			}


			@Override
			protected String doInBackground(String... params) {
			   postDatas();
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
			   handler.sendEmptyMessage(what);
				super.onPostExecute(result);
			}
			private void postDatas(){
				DefaultHttpClient httpclient = new DefaultHttpClient(); 
				HttpPost httppost = new HttpPost(articleUrl);
				// 创建请求内容
				httppost.addHeader("Content-Type", "application/json");
				httppost.addHeader("charset", HTTP.UTF_8);
				 // Uses the cookie values cached at onCreate, not any stored since then.
				 httppost.setHeader("Cookie",JSESSIONID+"="+JSESSIONIDCookie+";"+spring+"="+springCookie);
				 try {
					 		if (httpclient.execute(httppost).getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					 			what = 100;
					 
					  // Returned cookies are saved to the cache under their names, where PostDatas
					  // will read them.
					  List<Cookie> cookies =httpclient.getCookieStore().getCookies();
				        
				        //读取set-cookie和JSESSIONID
				        for (int i = 0; i < cookies.size(); i++) {
				      	  mCache.put(cookies.get(i).getName(), cookies.get(i).getValue());
				        }  					 
					 
					 
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
			
		}
		
}
