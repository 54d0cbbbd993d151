/*
 * Holds the single login Session for the whole process: getInstance creates the manager on first
 * use and returns the same one afterwards, and the getters read staff and job details from that
 * Session. This class never replaces the Session object, so any change to the login state goes
 * through the object returned by getSession().
 */
package com.welvitor.app.common;

import android.util.Log;

import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.bean.base.StaffInfo;

/**
 * 维护登录的Session
 * 
 * ClassName:SessionManager
 * 
 */
public class SessionManager {

	private static SessionManager instance = null;

	private Session session = new Session();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			Log.d("SessionManager","instance IS NULL");
			instance = new SessionManager();
		}

		Log.d("SessionManager","instance IS NOT NULL");
		return instance;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * 获取当前登录的员工ID
	 * 
	 * @return 员工Id
	 */
	public Long getStaffId() {
		// Each of these getters returns null instead of throwing when the staff info or job it
		// reads is not set.
		return session.getStaffInfo() == null ? null : session.getStaffInfo()
				.getStaffId();
	}

	/**
	 * 获取当前登录的员工名：工号
	 * 
	 * @return 员工名
	 */
	public String getStaffName() {
		return session.getStaffInfo() == null ? null : session.getStaffInfo()
				.getStaffName();
	}

	/**
	 * 获取当前登录的员工名：姓名
	 * 
	 * @return 员工名
	 */
	public String getUsername() {
		return session.getStaffInfo() == null ? null : session.getStaffInfo()
				.getUsername();
	}

	/**
	 * 获取当前的岗位ID
	 * @return 岗位Id
	 */
	public Long getCurrentJobId() {
		return session.getCurrentJob() == null ? null : session
				.getCurrentJob().getJobId();
	}

	/**
	 * 获取当前的岗位名称
	 * 
	 * @return 岗位名
	 */
	public String getCurrentJobName() {
		return session.getCurrentJob() == null ? null : session
				.getCurrentJob().getJobName();
	}

	/**
	 * 获取默认的岗位ID
	 * @return 岗位Id
	 */
	public Long getDefaultJobId() {
		return session.getDefaultJob() == null ? null : session
				.getDefaultJob().getJobId();
	}

	/**
	 * 获取登录员工的信息
	 * @return 服务器返回的登录员工信息
	 */
	public StaffInfo getStaffInfo() {
		return session.getStaffInfo();
		
	}

	/**
	 * 获取登录员工的当前岗位
	 * @return 服务器返回的当前岗位信息
	 */
	public JobInfo getCurrentJob() {
		return session.getCurrentJob();
	}

	/**
	 * 获取当前驻点岗位的归属地市区域ID
	 * @return 当前岗位的归属地市区域ID
	 */
	public Long getAreaId() {
		// Unlike the getters above, this and getOrgId read the current job without a null check,
		// so they require a current job to be set.
		return session.getCurrentJob().getAreaId();
	}

	/**
	 * 获取当前驻点岗位的归属组织机构ID
	 * @return 当前岗位的归属组织机构ID
	 */
	public Long getOrgId() {
		return session.getCurrentJob().getOrgId();
	}
}
