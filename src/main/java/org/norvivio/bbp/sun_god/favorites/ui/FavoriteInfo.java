/*
 * Builds the My Favorites view by inflating the download-info layout and filling its list with the
 * user's favorites through the favorites service. A slide-in category panel filters the list.
 * Picking a category sets paramEntity's category, or clears paramEntity for All, then empties the
 * adapter and refills it from findFavorites. The panel slides in from 400 px to 0 and back out
 * over 100 ms each. The service must be registered before construction, because the constructor
 * loads the first list.
 */
package org.norvivio.bbp.sun_god.favorites.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.favorites.adaptor.FavoriteItemApdaptor;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class FavoriteInfo extends BaseUIBase<NewsCategory> {

    private FavoriteEntity paramEntity;

    public FavoriteInfo(Context c) {
        super(c);
        if (newLayout == null) {
            newLayout = (RelativeLayout) LayoutInflater.from(c).inflate(
                    R.layout.downloadinfo, null);
            viewList = (ListView) newLayout.findViewById(R.id.downloadListView);
            searchListView = (ListView) newLayout
                    .findViewById(R.id.searchListView);
            ((TextView) newLayout.findViewById(R.id.topModelName))
                    .setText("我的收藏");
            searchCTView = (RelativeLayout) newLayout
                    .findViewById(R.id.searchCTView);
            // The animations are field initializers, so they already exist when their durations
            // are set here.
            seachViewTranslate.setDuration(100l);
            revSeachViewTranslate.setDuration(100l);

            newLayout.findViewById(R.id.categoryBut).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View bv) {
                            // The panel's current visibility picks the slide: out when it is
                            // shown, in when it is hidden, and opening also rebuilds the category
                            // list.
                            if (searchCTView.getVisibility() == RelativeLayout.VISIBLE) {
                                ViewUtil.toggle(searchCTView);
                                searchCTView
                                        .startAnimation(revSeachViewTranslate);
                            } else {
                                ViewUtil.toggle(searchCTView);
                                searchCTView.startAnimation(seachViewTranslate);
                                updateSearchView();
                            }

                        }
                    });
            // Must be set before bindData below, which lists favorites through it.
            genService = Regeditor.getInstance().getService(
                    IFavoriteService.class);
            newLayout.findViewById(R.id.hidesearchbut).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This button only hides; a tap while the panel is hidden does
                            // nothing.
                            if (searchCTView.getVisibility() == RelativeLayout.VISIBLE) {
                                ViewUtil.toggle(searchCTView);
                                searchCTView
                                        .startAnimation(revSeachViewTranslate);
                            }
                        }
                    });
            // The downloadListView in the layout must be a PullRefNableListView for this cast; it
            // is stored before extendListViewWithLoadData runs.
            pullRefNableListView = (PullRefNableListView) viewList;
            extendListViewWithLoadData();
            bindData();
        }
    }

    public RelativeLayout getView() {
        return newLayout;
    }

    /**
     * Loads the first list on the calling thread, then prepares the category panel.
     */
    private void bindData() {
        newsAdaptor = new FavoriteItemApdaptor(newLayout.getContext(),
                findFavorites());
        viewList.setAdapter(newsAdaptor);
        updateSearchView();
    }

    /**
     * Returns an empty list instead of null when nothing is found, showing a long toast. On an
     * exception it prints the trace and returns the empty list made at the start, so callers can
     * hand the result to the adapter without a null check.
     */
    public List<FavoriteEntity> findFavorites() {
        List<FavoriteEntity> entitylis = new ArrayList<FavoriteEntity>();
        try {
            entitylis = genService.find(paramEntity);
            if (entitylis == null || entitylis.isEmpty()) {
                Toast.makeText(newLayout.getContext(), "您还没有任何收藏",
                        Toast.LENGTH_LONG).show();
                entitylis = new ArrayList<FavoriteEntity>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entitylis;
    }

    private RelativeLayout newLayout = null;
    private ListView viewList = null;
    private ListView searchListView = null;
    private ProgransShowUtil progressDialog = new ProgransShowUtil();
    private FavoriteItemApdaptor newsAdaptor = null;
    private SearchItemAdaptor searchItemAdaptor = null;
    IFavoriteService genService = null;
    int startx = 0;
    int endx = 400;
    private TranslateAnimation seachViewTranslate = new TranslateAnimation(
            endx, startx, 0, 0);
    private TranslateAnimation revSeachViewTranslate = new TranslateAnimation(
            startx, endx, 0, 0);

    private RelativeLayout searchCTView = null;
    /**
     * Treats msg.obj as a list of favorites: it dismisses the progress dialog, then either appends
     * a non-empty list to the adapter or shows a short toast.
     */
    private Handler infoHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<FavoriteEntity> entityLis = (List<FavoriteEntity>) msg.obj;
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (entityLis == null || entityLis.isEmpty()) {
                Toast.makeText(newLayout.getContext(), "没有更多信息",
                        Toast.LENGTH_SHORT).show();
            } else {
                newsAdaptor.addNews(entityLis);
            }
        }
    };

    /**
     * Treats msg.obj as a news list, used only to dismiss the progress dialog and to toast when
     * that list is empty.
     */
    private Handler scrollImgsHandler = new Handler() {

        public void handleMessage(Message msg) {
            List<MultNews> imgLis = (List<MultNews>) msg.obj;
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (imgLis == null || imgLis.isEmpty()) {
                Toast.makeText(newLayout.getContext(), "没有更多信息",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    public int getUICode() {
        return 0;
    }

    public ListView getViewList() {
        return viewList;
    }

    /**
     * A null or empty list leaves the previous adapter in place; otherwise a new adapter gets the
     * listener that applies the filter.
     */
    public void updateSearchView(List<NewsCategory> categoryLis) {
        if (categoryLis != null && !categoryLis.isEmpty()) {
            searchItemAdaptor = new SearchItemAdaptor(newLayout.getContext(),
                    categoryLis);
            searchListView.setAdapter(searchItemAdaptor);
            searchItemAdaptor.notifyDataSetChanged();
            searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
        }
    }

    @Override
    public void updateSearchView() {
        // The category list is built once and reused. Its first entry, All, has a null id, which
        // the click listener reads as clearing the filter. ALBUM is not offered.
        if (categoryLis != null && !categoryLis.isEmpty()) {
            updateSearchView(categoryLis);
        } else {
            categoryLis = new ArrayList<NewsCategory>();
            NewsCategory nc = new NewsCategory();
            nc.setName("全部");
            nc.setId(null);
            categoryLis.add(nc);

            nc = new NewsCategory();
            nc.setName("视频");
            nc.setId(IFavoriteDao.VIDEO);
            categoryLis.add(nc);

            nc = new NewsCategory();
            nc.setName("电子期刊");
            nc.setId(IFavoriteDao.BOOKS);
            categoryLis.add(nc);

            nc = new NewsCategory();
            nc.setName("图集");
            nc.setId(IFavoriteDao.IMGS);
            categoryLis.add(nc);

            nc = new NewsCategory();
            nc.setName("产品");
            nc.setId(IFavoriteDao.PRODUCT);
            categoryLis.add(nc);

            nc = new NewsCategory();
            nc.setName("新闻");
            nc.setId(IFavoriteDao.NEWS);
            categoryLis.add(nc);
            updateSearchView(categoryLis);
        }
    }

    class searchItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked row's tag is read as its position in the search adapter.
            NewsCategory nc = searchItemAdaptor
                    .getItem((Integer) v.getTag());
            ViewUtil.toggle(searchCTView);
            searchCTView.startAnimation(revSeachViewTranslate);
            // The list is emptied before the null check, so a row with no category leaves it
            // empty.
            newsAdaptor.removeAllNews();
            if (nc == null) {
                return;
            }
            // paramEntity is made once and kept across clicks, so a new pick overwrites the
            // previous category.
            if (paramEntity == null) {
                paramEntity = new FavoriteEntity();
            }
            if (nc.getId() == null) {
                // With paramEntity null the DAO skips the category clause and returns all of the
                // user's favorites.
                paramEntity = null;
                newsAdaptor.addNews(findFavorites());
                newsAdaptor.notifyDataSetChanged();
                return;
            }
            // Each offered code sets the filter.
            if (nc.getId().equals(IFavoriteDao.VIDEO)) {
                paramEntity.setCategory(IFavoriteDao.VIDEO);
            }
            if (nc.getId().equals(IFavoriteDao.PRODUCT)) {
                paramEntity.setCategory(IFavoriteDao.PRODUCT);
            }
            if (nc.getId().equals(IFavoriteDao.IMGS)) {
                paramEntity.setCategory(IFavoriteDao.IMGS);
            }
            if (nc.getId().equals(IFavoriteDao.NEWS)) {
                paramEntity.setCategory(IFavoriteDao.NEWS);
            }
            if (nc.getId().equals(IFavoriteDao.BOOKS)) {
                paramEntity.setCategory(IFavoriteDao.BOOKS);
            }

            // Example: picking the video entry sets category "1", so the query becomes createMan=?
            // and category=? with the user's name and "1".
            newsAdaptor.addNews(findFavorites());
            newsAdaptor.notifyDataSetChanged();
        }

    }

}
