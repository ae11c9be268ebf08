/*
 * Base class for services. It carries the current request's BaseForm and looks up DAO beans from
 * SpringUtils by class name. A paging run reads the page number and size from that form, then
 * writes the records, page count, total and navigation flags back into it.
 */
package sdp.core.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sdp.core.form.BaseForm;
import sdp.core.util.FrameConstant;
import sdp.core.util.SpringUtils;

/**
 * 该类是Service的所有接口与方法的父类
 */
public class ServiceImpl {
	private static final Log logger = LogFactory.getLog(ServiceImpl.class);

	private BaseForm form;
	
	public void setForm(BaseForm form) {
		this.form = form;
	}
	public BaseForm getForm() {
		return form;
	}
	
	/**
	 * The bean name is the simple class name with its first letter lowercased, so UserDao becomes
	 * userDao. A bean that does not implement DAO fails the cast with ClassCastException.
	 */
	protected static synchronized DAO getDAO(Class<?> daoClass){
	logger.info("Get DAO instance :" + daoClass.getSimpleName());
	return (DAO) SpringUtils.getBean(processNameToPropertyName(daoClass.getSimpleName()));
	}

	/**
	 * @deprecated 该类已经废弃，使用 'com.github.pagehelper' 替代请尽快修改
	 */
	@Deprecated
	public abstract class PageHandler{
		@Deprecated
		public PageHandler() throws IllegalArgumentException{
			// Any failure here is reported as a missing form, including a null form or a
			// non-numeric current page.
			try{
				if(form.isAutoPagesize()){
					PageHelper.startPage(Integer.parseInt(form.getCurrentPage()), FrameConstant.pageSize);
				}else{
					PageHelper.startPage(Integer.parseInt(form.getCurrentPage()), form.getPageSize());
				}
			}catch(Exception e){
				throw new IllegalArgumentException("The form \"Form\" object is not set in service");
			}
			// handlePage runs inside the constructor, after startPage, so the subclass's query is
			// the one that gets paged. Subclass fields are not yet initialised at this point.
			List<Object> records = handlePage();
			form.setRecords(records);
			PageInfo<Object> page = new PageInfo<Object>(records);
			form.setTotalPage(page.getPages()+"");
			form.setTotalRecord(new Integer(page.getTotal()+""));
			form.setHasNextPage(page.isHasNextPage());
			form.setHasPreviousPage(page.isHasPreviousPage());
		}
		
		public abstract List<Object> handlePage();
	}

	/**
	 * A null or blank name yields an empty string.
	 */
	private static String processNameToPropertyName(String name) {
		if (name == null || "".equals(name.trim())) {
			return "";
		} else {
			String first = name.substring(0, 1).toLowerCase();
			String last = name.substring(1);
			return first + last;
		}
	}
}
