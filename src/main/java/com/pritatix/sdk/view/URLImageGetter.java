/*
 * Supplies images for Html-parsed text in one TextView. Each call returns a URLDrawable wrapper at
 * once. Base64 data URIs are decoded on the calling thread, and other URLs are downloaded on a
 * single background thread and handed back through TextView.post. Every image is forced to the
 * same width and height derived from the screen. After the wrapper receives its drawable, the text
 * is set again so the TextView lays out the new image size.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.BaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class URLImageGetter implements Html.ImageGetter
{
    Context context;
    ExecutorService pool;//图片加载是个耗时操作，放到后台线程执行
    TextView tv_image;
    /**
     * Screen width minus 60 px; all images are stretched to this width whatever their own size.
     */
    private int mWidth;
    private int mHeight;

    /**
     * With a 1080 px display, the width is 1020 and the height is 1020 * 1753 / 1240 = 1441 after
     * integer division.
     */
    public URLImageGetter (TextView textView, Context context)//对应TextView
    {
        // Because there is only one thread, downloads run one at a time in request order.
        pool = Executors.newSingleThreadExecutor();//单一后台线程
        this.tv_image = textView;
        this.context =  context;

        //获取屏幕宽度
        mWidth = ((WindowManager)(context.getSystemService(
                Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth() - 60;
        //按固定宽高比等比缩放
        mHeight = mWidth * 1753 / 1240;
    }

    @Override
    public Drawable getDrawable(final String url)
    {

        //创建URLDrawable URLDrawable统一设置Bounds
        final URLDrawable urlDrawable = new URLDrawable () ;

        //正则
        if(url.matches("data:image.*base64.*")){//处理base64图片
            // The greedy pattern removes everything from "data:image" through the last "base64" in
            // the string before decoding.
            byte[] bytes = Base64.decode(url.replaceAll("data:image.*base64", ""), Base64.DEFAULT);

            //转化为Bitmap对象
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            //转化为drawable
            Drawable src_once = new BitmapDrawable(context.getResources(),bitmap);
            // Both the inner drawable and the wrapper need these bounds; the TextView sizes the
            // image span from the wrapper's bounds.
            src_once.setBounds(0, 0, mWidth, mHeight);
            urlDrawable.setDrawable(src_once);
            urlDrawable.setBounds(0, 0, mWidth, mHeight);
            //必须设置bounds属性，否则无法显示

            tv_image.invalidate();
            // Setting the same text again forces a new layout pass, so the updated bounds take
            // effect.
            tv_image.setText(tv_image.getText());
        } else {
            pool.execute(new Runnable()
            {
                public void run ()
                {
                    BaseUtil.logErrorMsg("devlog", ">>>>>>>>>>>>>线程名: " + Thread.currentThread().getName() + "" +
                            "  url: " + url);
                    InputStream is = null;
                    try
                    {//建立网络连接，获取图片
                        is = (InputStream) new URL(url).getContent () ;
                        // The stream is decoded on the background thread; only the finished
                        // drawable is passed to the UI thread.
                        final Drawable src = Drawable.createFromResourceStream
                                (context.getResources(), null, is, "src", null);

                        //在主线程中更新显示
                        tv_image.post (new Runnable () {
                            // Runs on the UI thread through post, because the wrapper and the
                            // TextView may only be changed there.
                            public void run () {
                                src.setBounds(0, 0, mWidth, mHeight);
                                //图片获取后，命令显示。同时src放到urlDrawable
                                urlDrawable.setDrawable(src);
                                urlDrawable.setBounds(0, 0, mWidth, mHeight);
                                tv_image.invalidate();
                                tv_image.setText(tv_image.getText());
                            }
                        });
                    } catch (Exception e) {
                        // On any failure nothing is posted, and the wrapper never receives a
                        // drawable.
                        e.printStackTrace () ;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        }

        // Returned before any network fetch finishes; it receives its drawable later through
        // setDrawable.
        return urlDrawable ;

    }

}
