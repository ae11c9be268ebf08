/*
 * Thin service over the two user mappers: every method fetches its mapper through the inherited
 * getDAO and forwards a single call to it. Only queryUsers is marked with PageHelper, and
 * querySecondUsers reaches the mapper bound to mysql.second.
 */
package app.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import app.dao.SecondUserDAO;
import app.dao.UserDAO;
import sdp.core.annotations.PageHelper;
import sdp.core.service.ServiceImpl;

@Service
public class UserService extends ServiceImpl {

	@PageHelper
	public List<Map<String, Object>> queryUsers() {
		return ((UserDAO) getDAO(UserDAO.class)).selectUsers();
	}

	public List<Map<String, Object>> querySecondUsers() {
		return ((SecondUserDAO) getDAO(SecondUserDAO.class)).selectUsers();
	}

	public void addUser(Map<String, Object> user) {
		((UserDAO) getDAO(UserDAO.class)).insertUser(user);
	}

	public void updateUser(Map<String, Object> user) {
		((UserDAO) getDAO(UserDAO.class)).updateUser(user);
	}

	public void deleteUser(int id) {
		((UserDAO) getDAO(UserDAO.class)).deleteUser(id);
	}
}
