package com.obvenex.share.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvenex.share.R;
import com.obvenex.share.api.CommodityApi;
import com.obvenex.share.common.Constants;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.Commodity;
import com.obvenex.share.domain.resp.BaseResp;
import com.obvenex.share.domain.resp.CommodityResp;
import com.obvenex.share.utils.AsyncFile;
import com.obvenex.share.utils.DateUtil;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.ShareUtils;
import com.obvenex.share.utils.StringUtils;
import com.obvenex.share.utils.download.AsyncImageLoad;
import com.obvenex.share.widget.PullToRefreshListView;
import com.obvenex.share.widget.QuitDialog;
import com.obvenex.share.widget.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: NewFragment
 * @Description: 最新商品
 * 
 */
public class NewFragment extends Fragment implements IDataConnectListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private View commodity_view;
    private TextView title;
    private PullToRefreshListView lv_commodity;
    private Context context;
    private CommodityAdapter adapter;
    private ImageView refresh;
    private LinearLayout ll_loading;
    private TextView mm_progress_dialog_msg;
    private int userId;

    protected BaseConnectionTask mConnectionTask;
    private final int GET_COMMODITY_DATA = 1;// 获取商品列表数据
    private final int DELETE_COMMODITY = 2;// 删除商品
    private View footer;
    private RelativeLayout footerRefresh;
    private RelativeLayout footerProcess;
    private RelativeLayout footerOver;
    private List<Commodity> list = new ArrayList<Commodity>();
    private int commodityId;
    private int position;
    private List<String> photo_list;
    /**
     * Local paths of the photos downloaded so far for the current share.
     */
    private List<String> f = new ArrayList<String>();
    private String share_content = "";
    /**
     * Number of photos still expected in the current share. It drops by one for each failed
     * download.
     */
    private int size;
    private int page_no = 1;// 页码

    /**
     * Index into photo_list of the next photo to download.
     */
    private int pos = 0;

    @SuppressLint("HandlerLeak")
    private final class UIHander extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 分享
                // A failed download shrinks the expected count instead of adding a file, so the
                // share goes ahead with the files that did arrive. Example: 3 photos, the second
                // fails: size goes 3 to 2, pos goes 1 to 2, f holds 1 path, so index 2 is fetched
                // next; if that one succeeds, f reaches 2 and both files are shared.
                size--;
                pos++;
                // Every photo failed, so there is nothing to share and the network error branch
                // runs instead.
                if (size == 0) {
                    sendEmptyMessage(-1);
                } else if (f.size() == size) {
                    ll_loading.setVisibility(View.GONE);
                    File[] fileArray = new File[size];
                    for (int i = 0; i < size; i++) {
                        fileArray[i] = new File(f.get(i).toString());
                    }
                    ShareUtils.shareMultiplePictureToTimeLine(context,
                            share_content, fileArray);
                } else {
                    // pos has already been advanced, so this fetches the next photo and skips the
                    // failed one.
                    getUrl(pos);
                }

                break;
            case -1:// 网络不稳定
                ll_loading.setVisibility(View.GONE);
                // Clears the partial results so the next share starts from an empty list.
                f = new ArrayList<String>();
                MZUtils.showMessage(getActivity(), "网络不稳定，下载失败");
                break;

            case 1:
                String file = msg.getData().getString("file");

                // Downloads run one at a time: the next is started only after this result is
                // handled. The order of f therefore follows photo_list, minus any failures.
                f.add(file);
                pos++;
                // All expected photos are present, so they are shared together in one call.
                if (f.size() == size) {
                    ll_loading.setVisibility(View.GONE);
                    File[] fileArray = new File[size];
                    for (int i = 0; i < size; i++) {
                        fileArray[i] = new File(f.get(i).toString());
                    }
                    ShareUtils.shareMultiplePictureToTimeLine(context,
                            share_content, fileArray);
                } else {

                    getUrl(pos);
                }
                break;

            default:
                break;
            }
        }

    }

    private Handler handler = new UIHander();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        commodity_view = inflater.inflate(R.layout.new_commodity, container,
                false);
        commodity_view.setVisibility(View.VISIBLE);
        title = (TextView) commodity_view.findViewById(R.id.title);
        lv_commodity = (PullToRefreshListView) commodity_view
                .findViewById(R.id.lv_commodity);
        ll_loading = (LinearLayout) commodity_view
                .findViewById(R.id.ll_loading);
        mm_progress_dialog_msg = (TextView) commodity_view
                .findViewById(R.id.mm_progress_dialog_msg);
        context = getActivity();
        title.setText(context.getResources()
                .getString(R.string.text_today_commodity));
        adapter = new CommodityAdapter(context);

        refresh = (ImageView) commodity_view.findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        refresh.setVisibility(View.VISIBLE);

        userId = MZUtils.getIntByKey(context, "user_id");

        lv_commodity.setVerticalFadingEdgeEnabled(false);

        footer = inflater.inflate(R.layout.footer, null);
        footerRefresh = (RelativeLayout) footer
                .findViewById(R.id.list_foot_refresh);
        footerProcess = (RelativeLayout) footer
                .findViewById(R.id.list_foot_progress);
        footerOver = (RelativeLayout) footer.findViewById(R.id.list_foot_over);

        // The footer and all three of its states start hidden until the first result decides which
        // state to show.
        footer.setVisibility(View.GONE);
        footerRefresh.setVisibility(View.GONE);
        footerProcess.setVisibility(View.GONE);
        footerOver.setVisibility(View.GONE);

        lv_commodity.addFooterView(footer);

        lv_commodity.setFooterDividersEnabled(false);
        lv_commodity.setAdapter(adapter);
        lv_commodity.setOnItemClickListener(this);
        lv_commodity.setVerticalFadingEdgeEnabled(false);

        lv_commodity.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull resets to page 1, so the result replaces the list instead of being
                // appended.
                page_no = 1;
                ll_loading.setVisibility(View.VISIBLE);
                task(GET_COMMODITY_DATA);
            }
        });

        initTask();
        ll_loading.setVisibility(View.VISIBLE);
        task(GET_COMMODITY_DATA);

        return commodity_view;
    }

    private void initTask() {
        // One connection task serves both request types. task() sets the type just before each
        // call.
        mConnectionTask = new BaseConnectionTask();
        mConnectionTask.setConnectionListener(this);
        mConnectionTask.setContext(context);

    }

    /**
     * The type set here is the one passed to doDataConnection and doProcessData.
     */
    private void task(int type) {
        mConnectionTask.setConnectionType(type);
        mConnectionTask.connection();
    }

    @Override
    public Object doDataConnection(int type, Object... params) throws Exception {

        Object object = null;

        switch (type) {
        // page_no selects the page and Constants.PAGE_SIZE sets the rows per page.
        case GET_COMMODITY_DATA:// 获取商品列表数据
            object = CommodityApi.getCommodityData(userId, -1, page_no,
                    Constants.PAGE_SIZE, 1);
            break;
        case DELETE_COMMODITY:
            object = CommodityApi.maintainCommodity(1, userId, commodityId);
            break;
        default:
            break;
        }

        return object;
    }

    @Override
    public void doProcessData(int type, Object... values) {
        ll_loading.setVisibility(View.GONE);
        switch (type) {
        case GET_COMMODITY_DATA:// 获取商品列表数据

            lv_commodity.onRefreshComplete();
            // The response is read from values[1].
            CommodityResp resp = (CommodityResp) values[1];
            if (resp != null && resp.getData() != null) {
                List<Commodity> l = resp.getData();
                // Page 1 replaces the list, as after a pull or refresh-button reset. Later pages
                // are appended.
                if (page_no == 1) {
                    list = l;
                } else {
                    list.addAll(l);
                }

                // A page shorter than PAGE_SIZE is taken as the last one, so the footer shows its
                // end state instead of the load-more text.
                if (l.size() < Constants.PAGE_SIZE) {
                    invisableShowMore();
                } else {
                    showMoreText();
                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            } else {
                // With no data on the first page the footer stays hidden. On a later page the end
                // state is shown.
                if (page_no == 1) {
                    footer.setVisibility(View.GONE);
                } else {
                    invisableShowMore();
                }
            }

            break;
        case DELETE_COMMODITY:
            BaseResp bResp = (BaseResp) values[1];

            if (bResp != null && bResp.isSuccess()) {
                // Removes by the index saved when the delete button was tapped.
                list.remove(position);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            } else {
                MZUtils.showMessage(getActivity(), "删除失败", true);
            }

            break;
        default:
            break;
        }

    }

    @Override
    public void afterProcess(int type, Object... values) {
 
    }

    @Override
    public void doProcessError(int type, String errorMsg) {
        ll_loading.setVisibility(View.GONE);

        MZUtils.showMessage(getActivity(), errorMsg);

        lv_commodity.onRefreshComplete();
        // Undoes the page_no increment from the failed next-page request, so the next tap asks for
        // the same page again.
        if (type == GET_COMMODITY_DATA && page_no > 1) {
            page_no--;
            showMoreText();
        }
    }

    class CommodityAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;

        private List<Commodity> data;

        public void setData(List<Commodity> data) {
            this.data = data;
        }

        public CommodityAdapter(Context context) {
            this.context = context;
            data = new ArrayList<Commodity>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.commodity_item, null);
                holder.iv_commodity = (RoundAngleImageView) convertView
                        .findViewById(R.id.iv_commodity);
                holder.tv_share_content = (TextView) convertView
                        .findViewById(R.id.tv_share_content);
                holder.rl_commodity = (RelativeLayout) convertView
                        .findViewById(R.id.rl_commodity);

                holder.tv_update_time = (TextView) convertView
                        .findViewById(R.id.tv_update_time);
                holder.bt_delete = (Button) convertView
                        .findViewById(R.id.bt_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Commodity c = data.get(position);
            // When attach_to_id is greater than 0 the delete button is hidden and gets no
            // listener.
            if (MZUtils.getIntByKey(getActivity(), "attach_to_id") > 0) {
                holder.bt_delete.setVisibility(View.GONE);
            } else {
                holder.bt_delete.setVisibility(View.VISIBLE);
                // The row index travels in the tag so the shared click listener knows which item
                // to delete.
                holder.bt_delete.setTag(position);// 设置tag
                holder.bt_delete.setOnClickListener(this);
            }

            // Sets the displayed photo to the server URL plus the first photo_list entry. This
            // overwrites the item's photo field each time the row is bound.
            if (c.getPhoto_list() != null && c.getPhoto_list().size() > 0) {
                c.setPhoto(Constants.get_server_url + c.getPhoto_list().get(0));
            }

            if (!StringUtils.isEmpty(c.getPhoto())) {
                AsyncImageLoad load = new AsyncImageLoad(context);
                // The photo URL is put in the view tag before loadImage is called.
                holder.iv_commodity.setTag(c.getPhoto());
                load.loadImage(holder.iv_commodity);
            }

            holder.tv_share_content.setText(c.getCommodity_description());
            holder.rl_commodity.setTag(c);
            holder.rl_commodity.setOnClickListener(this);

            // Parses the update time and formats it again with the same "yyyy-MM-dd HH:mm"
            // pattern.
            holder.tv_update_time.setText(DateUtil.date2String(
                    DateUtil.string2Date(c.getUpdate_time(), "yyyy-MM-dd HH:mm"),
                    "yyyy-MM-dd HH:mm"));

            return convertView;
        }

        private class ViewHolder {
            private RoundAngleImageView iv_commodity;
            private TextView tv_share_content;
            private RelativeLayout rl_commodity;
            private TextView tv_update_time;
            private Button bt_delete;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.rl_commodity:// 下载商品，分享商品
                // Resets the download state (f, share text, photo list, pos) before a new share
                // starts.
                f = new ArrayList<String>();
                mm_progress_dialog_msg.setText(context.getResources().getString(
                        R.string.text_photo_downloading));
                ll_loading.setVisibility(View.VISIBLE);
                lv_commodity.setClickable(false);
                Commodity c = (Commodity) v.getTag();
                share_content = c.getCommodity_description();
                photo_list = c.getPhoto_list();
                pos = 0;

                // size starts as the number of photos and counts down as downloads fail. An item
                // with no photos only hides the loading view.
                if (photo_list != null && photo_list.size() > 0) {
                    size = photo_list.size();
                    getUrl(pos);
                } else {
                    ll_loading.setVisibility(View.GONE);
                    lv_commodity.setClickable(true);
                }

                break;

            case R.id.bt_delete:// 删除
                // The row index and id are captured before the dialog is shown. The delete request
                // uses commodityId, and a successful reply removes the row at position.
                position = (Integer) v.getTag();
                Commodity commodity = list.get(position);
                commodityId = commodity.getCommodity_id();
                QuitDialog.Builder builder = new QuitDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确认删除商品信息吗？");
                builder.setPositiveButton(R.string.text_confrim,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mm_progress_dialog_msg.setText(getActivity()
                                        .getResources().getString(
                                                R.string.text_deleting));
                                ll_loading.setVisibility(View.VISIBLE);
                                task(DELETE_COMMODITY);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.text_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
                break;
            default:
                break;
            }

        }
    }

    /**
     * Downloads one photo on a new thread. The result goes back through handler, so all view and
     * list changes happen on the handler's thread. Only a non-null path is posted as message 1; an
     * exception is posted as message 0.
     */
    private void getUrl(int position) {
        final String url = Constants.get_server_url + photo_list.get(position);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String file = AsyncFile
                            .getFile(context, handler, url);
                    if (file != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.getData().putString("file", file.toString());
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        System.out.println("===================="+position);
        // A position equal to the data count loads the next page. page_no is incremented before
        // the request, and an error rolls it back.
        if (position == adapter.getCount()) {
            showMoreProgressBar();
            page_no++;
            ll_loading.setVisibility(View.VISIBLE);
            task(GET_COMMODITY_DATA);
        }
    }

    private void showMoreProgressBar() {
        footer.setVisibility(View.VISIBLE);
        footerProcess.setVisibility(View.VISIBLE);
        footerOver.setVisibility(View.GONE);
        footerRefresh.setVisibility(View.GONE);
    }

    private void showMoreText() {
        footer.setVisibility(View.VISIBLE);
        footerProcess.setVisibility(View.GONE);
        footerOver.setVisibility(View.GONE);
        footerRefresh.setVisibility(View.VISIBLE);
    }

    private void invisableShowMore() {
        footer.setVisibility(View.VISIBLE);
        footerProcess.setVisibility(View.GONE);
        footerOver.setVisibility(View.VISIBLE);
        footerRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh:
            // Same reset as a pull: the refresh button reloads from page 1.
            page_no = 1;
            ll_loading.setVisibility(View.VISIBLE);
            task(GET_COMMODITY_DATA);
            break;

        default:
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ll_loading.setVisibility(View.GONE);
        if (mConnectionTask != null) {
            // Removes the listener so a request that finishes after destruction no longer calls
            // back into this fragment.
            mConnectionTask.setConnectionListener(null);
            mConnectionTask = null;
        }
    }
}
