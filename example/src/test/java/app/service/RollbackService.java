package app.service;

import java.util.Map;

import org.springframework.stereotype.Service;

import app.dao.UserDAO;
import sdp.core.service.ServiceImpl;

/** Test service: writes, then fails, so the method-name transaction rule must roll the write back. */
@Service
public class RollbackService extends ServiceImpl {

	public void addThenFail(Map<String, Object> user) {
		((UserDAO) getDAO(UserDAO.class)).insertUser(user);
		throw new IllegalStateException("fail after write");
	}
}
