package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Template;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * Reads templates from the database; close releases it once the instance is no longer used.
 */
public interface TemplateInterface {
	/**
	 * 得到所有模板
	 */
	public List<Inds_Template> getAllTemplates() throws SqliteException;
	/**
	 * 得到模板信息
	 * @param templateId  模板ID
	 * @return
	 * @throws SqliteException
	 */
	public ResponseTemplate getTemplateJsonStringById(String templateId) throws SqliteException;
	/**
	 * 关闭数据库
	 * */
	public void close();
}
