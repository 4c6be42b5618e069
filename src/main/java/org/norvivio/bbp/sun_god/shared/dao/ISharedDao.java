/*
 * Data access for shared entries: the inherited favorite operations plus a query returning
 * SharedEntity rows.
 */
package org.norvivio.bbp.sun_god.shared.dao;

import java.util.List;

import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.shared.model.SharedEntity;

public interface ISharedDao extends IFavoriteDao{

	List<SharedEntity> findLiShareds(SharedEntity paramEntity) throws Exception;

}
