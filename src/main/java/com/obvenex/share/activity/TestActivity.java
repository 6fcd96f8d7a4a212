/*
 * Downloads four images on separate threads, then shows them and shares them in one step. Each
 * worker thread passes one URL to AsyncFile.getFile and posts the returned local path to UIHander
 * in a message with what 1. The handler collects the paths in f on the thread it was created on.
 * When the fourth path arrives, it decodes the four files into the first four ImageViews and
 * passes them with a caption to ShareUtils.shareMultiplePictureToTimeLine. Paths arrive in the
 * order the downloads finish, so the image order can differ from the URL order.
 */
package com.obvenex.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obvenex.share.R;
import com.obvenex.share.utils.AsyncFile;
import com.obvenex.share.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView iv_4;
    private ImageView iv_5;
    private ImageView iv_6;

    /**
     * Local file paths in arrival order, added only inside handleMessage.
     */
    private List<String> f = new ArrayList<String>();
 
 
    /**
     * Filled in onCreate; one download thread starts for each entry.
     */
    private List<String> u = new ArrayList<String>();
    private String url1 = "http://192.168.0.113:8080/RestaurantOpc/image/Z_37V{W`B(EU2X}NHR~A)WV.jpg";
    private String url2 = "http://192.168.0.113:8080/RestaurantOpc/image/Z_37V{W`B(EU2X}NHR~A)100sWV.jpg";
    private String url3 = "http://192.168.0.113:8080/RestaurantOpc/image/Z_37V{W`B(EU2X}NHR~A)100sWVss.jpg";
    private String url4 = "http://192.168.0.113:8080/RestaurantOpc/image/Z_37V{W`B(EU2X}NHR~A)100WV.jpg";
 
    @SuppressLint("HandlerLeak")
    private final class UIHander extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String file = msg.getData().getString("file");

                System.out.println("=================================="+file);
                f.add(file);
                // Acts only on the fourth path. If a download returns null, no message is sent,
                // the count stays at three, and nothing is shown or shared.
                if (f.size() == 4) {
                    iv_1.setImageBitmap(BitmapFactory.decodeFile(f.get(0)
                            .toString()));
                    iv_2.setImageBitmap(BitmapFactory.decodeFile(f.get(1)
                            .toString()));
                    iv_3.setImageBitmap(BitmapFactory.decodeFile(f.get(2)
                            .toString()));
                    iv_4.setImageBitmap(BitmapFactory.decodeFile(f.get(3)
                            .toString()));

                    File file0 = new File(f.get(0).toString());
                    File file1 = new File(f.get(1).toString());
                    File file2 = new File(f.get(2).toString());
                    File file3 = new File(f.get(3).toString());

                    // This local array shadows the list field f and keeps the same arrival order.
                    File[] f = new File[4];
                    f[0] = file0;
                    f[1] =  file1;
                    f[2] =  file2;
                    f[3] = file3;

                    ShareUtils.shareMultiplePictureToTimeLine(TestActivity.this, "测试测试测试", f);
                }

                break;

            default:
                break;
            }
        }

    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and the
     * worker threads post their results to it.
     */
    private Handler handler = new UIHander();
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity);

        u.add(url1);
        u.add(url2);
        u.add(url3);
        u.add(url4);

        for (int i = 0; i < u.size(); i++) {
            // A final copy of the URL, so each anonymous thread captures its own entry.
            final String url = u.get(i);
            Thread thread = new Thread() {

                public void run() {
                    super.run();
                    try {
                        // Runs on the worker thread; the handler is passed to getFile as well.
                        String file = AsyncFile
                                .getFile(TestActivity.this, handler, url);
                        // Only a non-null path is posted; an exception is printed and that image
                        // is skipped.
                        if (file != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.getData().putString("file", file.toString());
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            thread.start();
        }
    }
}
