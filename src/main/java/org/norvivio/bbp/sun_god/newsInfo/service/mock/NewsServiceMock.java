package org.norvivio.bbp.sun_god.newsInfo.service.mock;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.service.NewsService;

/**
 * Returns fixed generated lists and ignores every argument, so results never depend on the query.
 */
public class NewsServiceMock extends NewsService {

	@Override
	public List<MultNews> findNews(MultNews multNews, String...mname) {
		List<MultNews> lis = new ArrayList<MultNews>();
		for(int i = 0;i < 100;i++) {
			MultNews inf = new MultNews();
			inf.setId(""+i);
			inf.setTitle("NEWSTITLE" + i);
			inf.setDescription("描述" + i);
			lis.add(inf);
		}
		return lis;
	}

	@Override
	public List<MultNews> findTopImgs(MultNews infoentity) {
		List<MultNews> lis = new ArrayList<MultNews>();
		for(int i = 0;i < 10;i++) {
			MultNews inf = new MultNews();
			inf.setId(""+i);
			inf.setTitle("NEWSTITLE" + i);
			inf.setDescription("描述" + i);
			lis.add(inf);
		}
		return lis;
	}
	
}
