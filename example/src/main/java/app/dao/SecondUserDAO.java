/*
 * Mapper interface that its DB annotation binds to the data source named mysql.second.
 */
package app.dao;

import java.util.List;
import java.util.Map;

import sdp.core.annotations.DB;
import sdp.core.service.DAO;

@DB("mysql.second")
public interface SecondUserDAO extends DAO {

	List<Map<String, Object>> selectUsers();

	int insertUser(Map<String, Object> user);
}
