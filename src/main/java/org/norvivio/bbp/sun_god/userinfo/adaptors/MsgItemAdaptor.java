/*
 * Shows a list of LeaveMsgEntity messages as rows of a list view, inflating one msgitem layout per
 * row and reusing it through a holder kept in the view's tag. getView fills each row with the
 * message rendered from HTML, a reply count that appears only when it is positive, and a text
 * colour and photo chosen by sender. It also wires two taps: the text opens
 * MsgDetailAndReplayActivity with the entity, and the delete button opens a confirmation dialog. A
 * confirmed delete goes to IUserService first, then to the backing list, then to
 * notifyDataSetChanged. The constructor keeps the caller's list by reference, so removals and
 * additions here also change that list.
 */
package org.norvivio.bbp.sun_god.userinfo.adaptors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.setting.NewLoginInfo;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.MsgDetailAndReplayActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;
import org.norvivio.bbp.sun_god.utils.circimg.CircularImage;

public class MsgItemAdaptor extends BaseAdapter {


    /**
     * Backing list. The constructor replaces this empty list with the caller's list, which may be
     * null, so getCount checks for null.
     */
    private List<LeaveMsgEntity> newsLis = new ArrayList<LeaveMsgEntity>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Holder for the row being bound. This single field is overwritten on every getView call, so
     * it only refers to the current row.
     */
    CacheedView cacheedView;

    /**
     * The user service comes from the Regeditor registry once, at construction, and is used later
     * by the delete confirmation.
     */
    public MsgItemAdaptor(Context pContext, List<LeaveMsgEntity> pLists) {
        mContext = pContext;
        newsLis = pLists;
        mLayoutInflater = LayoutInflater.from(mContext);
        userService = Regeditor.getInstance().getService(IUserService.class);
    }


    /**
     * A null list shows as zero rows rather than throwing.
     */
    public int getCount() {
        return newsLis == null ? 0 : newsLis.size();
    }

    public LeaveMsgEntity getItem(int index) {
        return newsLis.get(index);
    }

    /**
     * The item id is simply the position, so it shifts when an earlier row is deleted.
     */
    public long getItemId(int position) {
        return position;
    }

    public AsynImageLoader synloader = AsynImageLoader.getInstance();
    private IUserService userService;

    /**
     * Binds one row. All row content and both listeners are set on every call, because a recycled
     * view still carries the values of the item it showed before.
     */
    public View getView(final int indexParam, View coverview, ViewGroup parent) {
        final LeaveMsgEntity infoentity = getItem(indexParam);
        // On first use of a row view, inflate the layout, look up the children once and store them
        // in the tag, so recycled rows skip findViewById.
        if (coverview == null) {
            cacheedView = new CacheedView();
            coverview = mLayoutInflater.inflate(R.layout.msgitem, null);
            cacheedView.msgt = (TextView) coverview.findViewById(R.id.msgcontent);

            cacheedView.delBut = (Button) coverview.findViewById(R.id.delbut);
            cacheedView.reNo = (Button) coverview.findViewById(R.id.reNo);
            cacheedView.msgImg = (CircularImage) coverview.findViewById(R.id.msgImg);

            // The logged-in member's photo is set here as the initial picture; the sender branch
            // below sets the picture again for each bind.
            if (NewLoginInfo.getInstance().getMemberPhoto() != null) {
                cacheedView.msgImg.setImageDrawable(NewLoginInfo.getInstance().getMemberPhoto());

            }
            coverview.setTag(cacheedView);
        } else {
            cacheedView = (CacheedView) coverview.getTag();
        }
        // The message is parsed as HTML, so markup inside it is rendered rather than shown as
        // text.
        cacheedView.msgt.setText(Html.fromHtml(infoentity.getMsg()));

        // A null count and a zero count both hide the button. INVISIBLE keeps the button's space,
        // so the row layout does not shift between rows with and without replies.
        if (infoentity.getReplayNo() != null && infoentity.getReplayNo() > 0) {
            cacheedView.reNo.setText(String.valueOf(infoentity.getReplayNo()));
            cacheedView.reNo.setVisibility(View.VISIBLE);
        } else {
            cacheedView.reNo.setVisibility(View.INVISIBLE);
        }

        // A sender exactly equal to "apollo" gets red text and the built-in no-login photo. Any
        // other sender, or none, gets blue text and the member photo when one is loaded.
        if (infoentity.getSender() != null) {
            if ("apollo".equals(infoentity.getSender())) {
                cacheedView.msgt.setTextColor(Color.RED);
                cacheedView.msgImg.setImageBitmap(PicUtil.getImgFromResource(R.drawable.nologinuserphoto));
            } else {
                cacheedView.msgt.setTextColor(Color.BLUE);
                if (NewLoginInfo.getInstance().getMemberPhoto() != null) {
                    cacheedView.msgImg.setImageDrawable(NewLoginInfo.getInstance().getMemberPhoto());
                }
            }
        } else {
            cacheedView.msgt.setTextColor(Color.BLUE);
            if (NewLoginInfo.getInstance().getMemberPhoto() != null) {
                cacheedView.msgImg.setImageDrawable(NewLoginInfo.getInstance().getMemberPhoto());
            }
        }
        // Listeners are replaced on each bind so that a recycled row deletes and opens its current
        // index and entity.
        cacheedView.delBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteMsg(indexParam);
            }
        });
        cacheedView.msgt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                // The target class is resolved against the SunGodActivity instance, but the
                // activity is started from the tapped view's context. Passing the entity as the
                // "paramentity" extra requires LeaveMsgEntity to be Serializable or Parcelable.
                intent.setClass(SunGodActivity.getInstance(), MsgDetailAndReplayActivity.class);
                intent.putExtra("paramentity", infoentity);
                view.getContext().startActivity(intent);
            }
        });

        return coverview;
    }

    /**
     * Only the positive button acts. It reads the item, deletes it through the service, removes it
     * from the list at the same position, and then notifies so the row disappears. The negative
     * button only lets the dialog close.
     */
    private void deleteMsg(final int position) {
        new AlertDialog.Builder(mContext)
                .setTitle("确认删除吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The entity is looked up by position when the user confirms, not
                                // when the dialog opens.
                                LeaveMsgEntity infoentity = getItem(position);
                                userService.delmsg(infoentity);
                                newsLis.remove(position);
                                notifyDataSetChanged();
                            }

                        }
                )

                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        }
                )
                .show();
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged for the new row to
     * appear.
     */
    public void addNews(LeaveMsgEntity news) {
        newsLis.add(news);
    }

    /**
     * Replaces the contents with the given list and redraws. A null argument leaves everything
     * unchanged. The parameter shadows the field, hence the this.newsLis qualifier.
     */
    public void addNews(List<LeaveMsgEntity> newsLis) {
        if (newsLis != null) {
            this.newsLis.clear();
            this.newsLis.addAll(newsLis);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying, so the list view updates only on its next notify.
     */
    public void removeAllNews() {
        if (newsLis != null) {
            newsLis.clear();
        }
    }

    /**
     * Per-row holder stored in the view tag: the message text, the delete button, the reply-count
     * button and the round photo.
     */
    class CacheedView {
        public TextView msgt;
        public Button delBut;
        public Button reNo;
        public CircularImage msgImg;

    }


}
