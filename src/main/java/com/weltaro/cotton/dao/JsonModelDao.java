/*
 * Binds BaseDao to JsonModel without adding any methods of its own.
 */
package com.weltaro.cotton.dao;

import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.JsonModel;

public class JsonModelDao extends BaseDao<JsonModel> {

}
