/*
 * A favorite record type whose getDao fetches the ISharedDao registered in Regeditor, narrowing
 * the return type to ISharedDao.
 */
package org.norvivio.bbp.sun_god.shared.model;

import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.favorites.model.FavoriteEntity;
import org.norvivio.bbp.sun_god.shared.dao.ISharedDao;

public class SharedEntity extends FavoriteEntity {

	private static final long serialVersionUID = 1L;

	@Override
	public ISharedDao getDao() {
		return Regeditor.getInstance().getService(ISharedDao.class);
	}

}
