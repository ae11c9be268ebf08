/*
 * Mapper interface without a DB annotation; the tests read and write its rows in druid.default.
 */
package app.dao;

import java.util.List;
import java.util.Map;

import sdp.core.service.DAO;

public interface UserDAO extends DAO {

	List<Map<String, Object>> selectUsers();

	int insertUser(Map<String, Object> user);

	int updateUser(Map<String, Object> user);

	int deleteUser(int id);
}
