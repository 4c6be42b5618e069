/*
 * Shows MsgReply items as rows of a list view using the msgreplyitem layout, with each reply's
 * content and its already formatted creation-date string. Row views are reused through a holder
 * stored in the view tag, and each bind sets the text again. The constructor keeps the caller's
 * list by reference. addNews either appends a single reply or replaces the whole list, and
 * removeAllNews clears it; the bulk operations notify the list view.
 */
package org.norvivio.bbp.sun_god.userinfo.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MsgReply;

public class ReplyItemAdaptor extends BaseAdapter {

    private List<MsgReply> newsLis = new ArrayList<MsgReply>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Holder for the row being bound, overwritten on every getView call.
     */
    CacheedView cacheedView;

    public ReplyItemAdaptor(Context pContext, List<MsgReply> pLists) {
        mContext = pContext;
        newsLis = pLists;
        mLayoutInflater = LayoutInflater.from(mContext);


    }


    /**
     * A null list counts as zero rows.
     */
    public int getCount() {
        return newsLis == null ? 0 : newsLis.size();
    }

    public MsgReply getItem(int index) {
        return newsLis.get(index);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Binds one reply row, setting both texts every time because the view may be recycled from
     * another item.
     */
    public View getView(final int indexParam, View coverview, ViewGroup parent) {
        final MsgReply infoentity = getItem(indexParam);
        // On first use of a row view, inflate the layout and cache both text views in the tag.
        if (coverview == null) {
            cacheedView = new CacheedView();
            coverview = mLayoutInflater.inflate(R.layout.msgreplyitem, null);
            cacheedView.msgt = (TextView) coverview.findViewById(R.id.replycontent);
            cacheedView.replytime = (TextView) coverview.findViewById(R.id.replytime);
            coverview.setTag(cacheedView);
        } else {
            cacheedView = (CacheedView) coverview.getTag();
        }

        cacheedView.msgt.setText(infoentity.getRContent());
        // createDateStr is read directly as a field and is already a string, so no date formatting
        // happens here.
        cacheedView.replytime.setText(infoentity.createDateStr);
        cacheedView.msgt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
        return coverview;
    }


    /**
     * Appends without notifying; the caller must refresh the view.
     */
    public void addNews(MsgReply news) {
        newsLis.add(news);
    }

    /**
     * A null argument is ignored. Otherwise removeAllNews clears the list and notifies, the new
     * items are copied in, and a second notify shows them, so the view redraws twice.
     */
    public void addNews(List<MsgReply> newsLis) {
        if (newsLis != null) {
            removeAllNews();
            this.newsLis.addAll(newsLis);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the list and notifies immediately, so an empty list shows at once.
     */
    public void removeAllNews() {
        if (newsLis != null) {
            newsLis.clear();
            notifyDataSetChanged();
        }
    }

    class CacheedView {
        public TextView msgt;
        public TextView replytime;
    }


}
