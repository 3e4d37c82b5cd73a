/*
 * Backfills business types and line types in the bill type parameters of the requisition bill form
 * (pm_requirapplybill) during an upgrade. doUpdate reads each parameter row, parses its fdata
 * JSON, and builds a lookup key from the JSON's bizcategory. That key selects a pair of id arrays
 * from getMapBizCategoryPM: index 0 holds business type ids and index 1 holds line type ids. If
 * the parameter already lists business types, its non-preset ones that have no line types get line
 * type rows inserted; if it lists none, the index 0 business types get line types and are written
 * back into fdata as the new entry list. Each write runs as its own batch in a new transaction,
 * and any failure ends the run with a failed UpgradeResult.
 */
package kd.scm.pssc.mservice.upgrade;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 采购管理 所有系统字段，<单据类型参数> 的业务类型填充默认的业务类型历史数据升级
 */
public class PmBillTypeParameterAndBizTypeUpgrade4SqlServiceImpl implements IUpgradeService {
	private static Log log = LogFactory.getLog(PmBillTypeParameterAndBizTypeUpgrade4SqlServiceImpl.class);

	/**
	 * Key names inside the fdata JSON and its entry objects; PSSC is the prefix of every key in
	 * the category map.
	 */
	public static final String BIZCATEGORY = "bizcategory";
	private static final String BIZTYPEENTRY = "entryentity";
	private static final String ENTRY_BIZTYPENUMBER = "biztypenumber";
	private static final String ENTRY_ISDEFAULT = "isdefault";
	private static final String ENTRY_ISPRESET = "ispreset";
	private static final String PSSC = "pssc";

	/**
	 * 前置业务类型与快码的关系 psscBZ供应链云采购应用采购标准业务类型 psscZC供应链云采购应用采购咨询业务类型 pssc
	 * 采购类型的业务类型
	 */

	private Map<String, Long[][]> getMapBizCategoryPM() {
		// Keys are PSSC plus the bizcategory value, or PSSC alone when that value is empty, and
		// the plain key holds the same ids as psscBZ. Each value is a two-element array: [0] is
		// the business type ids used when a parameter has no entries, and [1] is the line type ids
		// inserted, in order, for a business type that has none. A category outside these keys
		// gets no updates.
		Map<String, Long[][]> mapBizCategory = new HashMap<String, Long[][]>(35);
		mapBizCategory.put("psscBZ", new Long[][] { new Long[] { 422857170485263360L },
				new Long[] { 1194150915045641216L, 1194153085623127040L, 1194156052984154112L, 1194155267651062784L } });
		mapBizCategory.put("psscZC", new Long[][] { new Long[] { 422860896797212672L },
				new Long[] { 1194155267651062784L } });
		mapBizCategory.put("pssc", new Long[][] { new Long[] { 422857170485263360L },
				new Long[] { 1194150915045641216L, 1194153085623127040L, 1194156052984154112L, 1194155267651062784L } });

		return mapBizCategory;
	}

	/**
	 * Upgrade hook run before the SQL file; it does the whole update here and returns the result
	 * filled by doUpdate, which only ever sets success to false.
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		log.info("PmSmBillTypeParameterAndBizTypeUpgradeServiceImpl: 供应链云：采购管理应用，所有单据类型参数业务类型历史数据升级");
		UpgradeResult result = new UpgradeResult();
		doUpdate(result, getMapBizCategoryPM());
		return result;
	}

	/**
	 * Runs the same update outside the upgrade framework; the result is dropped, so failures show
	 * only in the error log.
	 */
	public void PMSMBillTypeParameterAndBizTypeUpgrade() {
		UpgradeResult result = new UpgradeResult();
		doUpdate(result, getMapBizCategoryPM());
	}

	private UpgradeResult doUpdate(UpgradeResult result, Map<String, Long[][]> mapBizCategory) {
		// Only the requisition bill form is processed; appendIn turns this list into an IN clause.
		List<String> formIds = new ArrayList<>();
		formIds.add("pm_requirapplybill");
		DBRoute sysRoute = new DBRoute("sys");
		/*
		 * 更新BOS中单据类型参数设置
		 */
		List<Object[]> sqlParam = new ArrayList<>(16);
		// Counts every parameter row read, including skipped ones, for the closing log line.
		int count = 0;
		// Declared outside the try so the finally block can close them; bizTypeRows and
		// lineEntryRows are reused for every bill type and business type, so each is closed before
		// it is reassigned.
		DataSet billTypeDataSet = null;
		DataSet bizTypeRows = null;
		DataSet lineEntryRows = null;
		try {
			SqlBuilder sqlBuilder = new SqlBuilder();
			// Left join to the bill type table; only fformid, fbilltypeid and fdata are read
			// below.
			sqlBuilder.append("select a.fformid,a.fbilltypeid,a.fdata,b.fnumber,b.fid", new Object[0])
					.append("from t_bas_billtypeparameter a left join T_BAS_BILLTYPE b on a.fbilltypeid = b.fid where ",
							new Object[0])
					.appendIn("a.fformid", formIds.toArray());
			billTypeDataSet = DB.queryDataSet(this.getClass().getName(), sysRoute, sqlBuilder);
			
			for (Row row : billTypeDataSet) {
				count++;
				// Rows without fdata, or whose fdata parses to null, are skipped.
				if (row != null && row.get("fdata") != null) {
					Long billTypeId = row.getLong("fbilltypeid");

					String data = row.getString("fdata");
					JSONObject jsonObject = JSONObject.parseObject(data);
					if (jsonObject != null) {
						String bizCategory = jsonObject.getString(BIZCATEGORY);

						// Example: bizcategory "ZC" gives key "psscZC"; a null or empty
						// bizcategory gives "pssc".
						String key = StringUtils.isEmpty(bizCategory) ? PSSC : PSSC + bizCategory;

						JSONArray entrys = jsonObject.getJSONArray(BIZTYPEENTRY);
						// Branch one: the parameter already lists business types, so only missing
						// line types are added and fdata is left unchanged.
						if (entrys != null && entrys.size() > 0) {
							List<Long> bizTypeEntryIDs = new ArrayList<>(16);
							for (Object value : entrys) {
								if (value instanceof JSONObject) {
									JSONObject entry = (JSONObject) value;
									// Entries whose biztypenumber is not a nested object are
									// ignored; only the nested id is collected.
									if (entry.get(ENTRY_BIZTYPENUMBER) instanceof JSONObject) {
										bizTypeEntryIDs
												.add(entry.getJSONObject(ENTRY_BIZTYPENUMBER).getLong("id"));
									}
								}
							}

							if (bizTypeEntryIDs != null && bizTypeEntryIDs.size() > 0) {
								SqlBuilder bizTypeSql = new SqlBuilder();
								// fispreset = '0' limits this backfill to business types that are
								// not preset.
								bizTypeSql.append(
										"select fid,fispreset from t_bd_biztype where fispreset = '0' and ",
										new Object[0]);
								bizTypeSql.appendIn("fid", bizTypeEntryIDs.toArray());
								if (bizTypeRows != null) {
									bizTypeRows.close();
								}
								bizTypeRows = this.queryBizType(sysRoute, bizTypeSql);

								for (Row bizTypeRow : bizTypeRows) {
									if (bizTypeRow != null && bizTypeRow.getLong("fid") != null) {
										Long bizTypeEntryID = bizTypeRow.getLong("fid");

										if (lineEntryRows != null) {
											lineEntryRows.close();
										}
										// Line type entries use the business type id as fid, so an
										// empty result means this business type has no line types
										// yet.
										lineEntryRows = this.queryLineType(sysRoute, bizTypeEntryID);

										if (lineEntryRows == null || lineEntryRows.isEmpty()) {
											Long[] preLineTypeEntryIDs = null;
											// The loop only ever takes index 1, so
											// preLineTypeEntryIDs stays null when the key is
											// absent or its array has fewer than two elements, and
											// this business type is then skipped.
											if (mapBizCategory.get(key) != null && mapBizCategory.get(key).length > 0) {
												for (int k = 0; k < mapBizCategory.get(key).length; k++) {
													if (k == 1){
														preLineTypeEntryIDs = mapBizCategory.get(key)[k];
													}
												}
											}

											if(preLineTypeEntryIDs == null) {
												continue;
											}else {
												// Example for psscBZ: four rows with fseq 1 to 4 in
												// the array's order, each with a new fentryid from
												// getID; only fseq 1 gets fisdefault '1', and every
												// row gets fispreset '0'.
												int seq = 1;
												List<Object[]> insertSqlParam = new ArrayList<>(16);
												for (Long preLineTypeEntryID : preLineTypeEntryIDs) {

													Object[] param = new Object[6];
													param[0] = bizTypeEntryID;
													param[1] = this.getID();
													param[2] = seq;
													param[3] = preLineTypeEntryID;
													if (seq == 1) {
														param[4] = '1';
													} else {
														param[4] = '0';
													}
													param[5] = '0';
													insertSqlParam.add(param);
													seq++;
												}

												String insertLineEntrySql = "insert into t_bd_linetypeentry (fid, fentryid, fseq, flinetypeid, fisdefault, fispreset) values (?,?,?,?,?,?)";
												try {
													// Each batch runs in its own new transaction, which
													// is rolled back on failure and closed either way.
													TXHandle handle = TX.requiresNew();
													Throwable primaryError = null;

													try {
														if (insertSqlParam != null && insertSqlParam.size() > 0) {
															executeBatch(sysRoute, insertLineEntrySql, insertSqlParam);
														}
													} catch (Throwable t) {
														// This marks the batch for rollback, keeps the batch
														// error as the primary error and attaches any error
														// from closing the handle as suppressed.
														handle.markRollback();
														primaryError = t;
														throw t;
													} finally {
														if (handle != null) {
															if (primaryError != null) {
																try {
																	handle.close();
																} catch (Throwable closeError) {
																	primaryError.addSuppressed(closeError);
																}
															} else {
																handle.close();
															}
														}

													}
												} catch (Exception e) {
													// The failure is recorded and rethrown, which leaves
													// every loop; the outer catch records it again and
													// returns.
													result.setSuccess(false);
													String message = "database execution failed,errorInfo" + e.getMessage();
													result.setErrorInfo(message);
													result.setLog(message);
													throw new Exception(message, e);
												}
											}
										}
										
									}
								}
							}

							// Bill types that already had entries never have their fdata
							// rewritten.
							continue;
						} else {
							
							// Branch two: no entries, so index 0 of the category arrays supplies
							// the business types to write into fdata.
							Long[] preBizTypeEntryIDs = null;
							if (mapBizCategory.get(key) != null && mapBizCategory.get(key).length > 0) {
								for (int k = 0; k < mapBizCategory.get(key).length; k++) {
									if (k == 0){
										preBizTypeEntryIDs = mapBizCategory.get(key)[k];
									}
								}
							}

							if(preBizTypeEntryIDs != null) {
								if(preBizTypeEntryIDs.length > 0) {
									SqlBuilder bizTypeSql = new SqlBuilder();
									bizTypeSql.append("select fid,fispreset from t_bd_biztype where ",
											new Object[0]);
									// No fispreset filter here: the configured ids are looked up
									// whatever their flag, and ids missing from t_bd_biztype
									// produce no rows.
									bizTypeSql.appendIn("fid", preBizTypeEntryIDs);
									if (bizTypeRows != null) {
										bizTypeRows.close();
									}
									bizTypeRows = this.queryBizType(sysRoute, bizTypeSql);

									// If none of the configured business types exist, this bill
									// type's fdata is left as it is.
									if(bizTypeRows == null || bizTypeRows.isEmpty()) {
										continue;
									}else {
										List<Long> bizTypeEntrys = new ArrayList<>(16);
										for (Row bizTypeRow : bizTypeRows) {
											if (bizTypeRow != null && bizTypeRow.getLong("fid") != null) {
												Long bizTypeEntryID = bizTypeRow.getLong("fid");

												if (lineEntryRows != null) {
													lineEntryRows.close();
												}
												// Same line type backfill as in branch one, applied
												// to each configured business type found.
												lineEntryRows = this.queryLineType(sysRoute, bizTypeEntryID);

												if (lineEntryRows == null || lineEntryRows.isEmpty()) {
													Long[] preLineTypeEntryIDs = null;
													if (mapBizCategory.get(key) != null && mapBizCategory.get(key).length > 0) {
														for (int k = 0; k < mapBizCategory.get(key).length; k++) {
															if (k == 1){
																preLineTypeEntryIDs = mapBizCategory.get(key)[k];
															}
														}
													}

													if(preLineTypeEntryIDs == null) {
														// Skipping here also keeps this business type out of
														// the entry list written to fdata.
														continue;
													}else {
														int seq = 1;
														List<Object[]> insertSqlParam = new ArrayList<>(16);
														for (Long preLineTypeEntryID : preLineTypeEntryIDs) {

															Object[] param = new Object[6];
															param[0] = bizTypeEntryID;
															param[1] = this.getID();
															param[2] = seq;
															param[3] = preLineTypeEntryID;
															if (seq == 1) {
																param[4] = '1';
															} else {
																param[4] = '0';
															}
															param[5] = '0';
															insertSqlParam.add(param);
															seq++;
														}

														String insertLineEntrySql = "insert into t_bd_linetypeentry (fid, fentryid, fseq, flinetypeid, fisdefault, fispreset) values (?,?,?,?,?,?)";
														try {
															TXHandle handle = TX.requiresNew();
															Throwable primaryError = null;

															try {
																if (insertSqlParam != null && insertSqlParam.size() > 0) {
																	executeBatch(sysRoute, insertLineEntrySql, insertSqlParam);
																}
															} catch (Throwable t) {
																handle.markRollback();
																primaryError = t;
																throw t;
															} finally {
																if (handle != null) {
																	if (primaryError != null) {
																		try {
																			handle.close();
																		} catch (Throwable closeError) {
																			primaryError.addSuppressed(closeError);
																		}
																	} else {
																		handle.close();
																	}
																}

															}
														} catch (Exception e) {
															result.setSuccess(false);
															String message = "database execution failed,errorInfo" + e.getMessage();
															result.setErrorInfo(message);
															result.setLog(message);
															throw new Exception(message, e);
														}
													}
												}
												
												// Each business type found is listed, whether it
												// already had line types or has just received them.
												bizTypeEntrys.add(bizTypeEntryID);
											}
										}
										
										// The first configured id becomes the default entry, and
										// passing null for preBizTypes makes every written entry
										// non-preset. Example: key psscZC yields one entry for
										// 422860896797212672, marked default.
										String convertBillTypeParamToJson = this.convertBillTypeParamToJson(jsonObject,bizTypeEntrys, preBizTypeEntryIDs[0], null);
										
										// Order matches the placeholders of the update: new fdata
										// first, then the bill type id.
										Object[] param = new Object[] {convertBillTypeParamToJson,billTypeId};

										sqlParam.add(param);

										String sql = "update t_bas_billtypeparameter set fdata = ? where fbilltypeid = ?";
										try {
											// Same new-transaction handling as the insert batches
											// above.
											TXHandle handle = TX.requiresNew();
											Throwable primaryError = null;

											try {
												if (sqlParam != null && sqlParam.size() > 0) {
													executeBatch(sysRoute, sql, sqlParam);
												}
											} catch (Throwable t) {
												handle.markRollback();
												primaryError = t;
												throw t;
											} finally {
												if (handle != null) {
													if (primaryError != null) {
														try {
															handle.close();
														} catch (Throwable closeError) {
															primaryError.addSuppressed(closeError);
														}
													} else {
														handle.close();
													}
												}

											}
										} catch (Exception e) {
											result.setSuccess(false);
											String message = "database execution failed,errorInfo" + e.getMessage();
											result.setErrorInfo(message);
											result.setLog(message);
											throw new Exception(message, e);
										}
									}
									
								}
							}
						}

					}
				}
			}

			log.info("遍历单据类型的次数：{}", count);
		} catch (Exception e) {
			// Any exception, from a query or a rethrown batch failure, ends here: the result is
			// marked failed and returned rather than thrown, so callers learn of the failure only
			// through it.
			result.setSuccess(false);
			String message = "database execution failed,errorInfo" + e.getMessage();
			result.setErrorInfo(message);
			result.setLog(message);
			log.error(message);
			return result;
		}finally {
			// Closes whatever data sets are still open, including the last reused ones.
			if(billTypeDataSet != null) {
				billTypeDataSet.close();
			}
			if(bizTypeRows != null) {
				bizTypeRows.close();
			}
			if(lineEntryRows != null) {
				lineEntryRows.close();
			}
		}

		return result;
	}

	/**
	 * Each call yields a new id for t_bd_linetypeentry, used as the fentryid of one inserted row.
	 */
	private Object getID() {
		return DB.genLongId("t_bd_linetypeentry");
	}

	/**
	 * Wraps any database failure in a plain Exception with the original as its cause; the two
	 * query helpers below do the same.
	 */
	private void executeBatch(DBRoute route, String sql, List<Object[]> param) throws Exception {
		try {
			DB.executeBatch(route, sql, param);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Returns the line type entries whose fid is the given business type id; callers treat an
	 * empty set as no line types.
	 */
	private DataSet queryLineType(DBRoute sysRoute, Long bizTypeEntryID) throws Exception {
		try {
			String lineEntrySql = "select fid,flinetypeid,fisdefault,fispreset from t_bd_linetypeentry where fid = ? ";
			return DB.queryDataSet(this.getClass().getName(), sysRoute, lineEntrySql,
					new Object[] { bizTypeEntryID });
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	private DataSet queryBizType(DBRoute sysRoute, SqlBuilder bizTypeSql) throws Exception {
		try {
			return DB.queryDataSet(this.getClass().getName(), sysRoute, bizTypeSql);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * 通过应用id，获取其下所有单据的标识
	 */
	private static List<String> getBillFormIDByAppId(String appId) {
		// The set drops duplicate numbers and empty ones are never added; the returned list
		// follows HashSet order, so its order is not fixed.
		Set<String> entityIDSet = new HashSet<String>();

		// 根据应用id获取其下所有单据模型的标识
		String modeltype = "BillFormModel";
		DynamicObject[] entitys = BusinessDataServiceHelper.load("bos_formmeta", "id,number",
				new QFilter[] { new QFilter("bizappid", "=", appId), new QFilter("modeltype", "=", modeltype) });
		if (entitys != null && entitys.length > 0) {
			for (DynamicObject entity : entitys) {
				String number = entity.getString("number");
				if (StringUtils.isNotEmpty(number)) {
					entityIDSet.add(entity.getString("number"));
				}
			}
		}
		return new ArrayList<String>(entityIDSet);
	}

	/**
	 * Builds the new fdata for doUpdate: a clone of the given object whose entryentity is replaced
	 * by one entry per business type loaded from cache. If bizTypeEntrys is null or empty, or
	 * nothing loads, the clone is returned with its entries unchanged.
	 */
	private String convertBillTypeParamToJson(JSONObject jsonObject, List<Long> bizTypeEntrys, Long defaultBizTypeId,
			List<Long> preBizTypes) {

		JSONObject json = jsonObject != null ? jsonObject.clone() : new JSONObject();

		if (bizTypeEntrys != null && bizTypeEntrys.size() > 0) {
			Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(bizTypeEntrys.toArray(),
					"bd_biztype");
			if (loadFromCache != null && !loadFromCache.isEmpty()) {
				List<Map<Object, Object>> bizTypeList = new ArrayList<>(16);
				int seq = 1;
				// Entry order and seq follow the iteration order of the cached map, not the order
				// of bizTypeEntrys; keys are cast to Long.
				for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
					if (entry != null && entry.getKey() != null && entry.getValue() != null) {
						Long key = (Long) entry.getKey();
						DynamicObject value = entry.getValue();

						Map<Object, Object> bizTypeEntryMap = new HashMap<>(16);

						Map<Object, Object> bizTypeMap = new HashMap<>(16);
						bizTypeMap.put("id", value.get("id"));
						bizTypeMap.put("masterid", value.get("masterid"));
						bizTypeMap.put("number", value.get("number"));
						bizTypeMap.put("ispreset", value.get("ispreset"));
						bizTypeMap.put("_Type_", "bd_biztype");

						DynamicObjectCollection multiLanguageText = value.getDynamicObjectCollection("multilanguagetext");
						// name and multilanguagetext are set only when the business type has
						// localized text.
						if (multiLanguageText != null && multiLanguageText.size() > 0) {
							List<Map<Object, Object>> textList = new ArrayList<>(256);
							for (DynamicObject text : multiLanguageText) {
								Object pkid = text.get("pkid");
								Object localeid = text.get("localeid");
								Object name = text.get("name");
								Object description = text.get("description");

								Map<Object, Object> tmp = new HashMap<>(16);
								tmp.put("_Type_", "locale");
								tmp.put("pkid", pkid);
								tmp.put("name", name);
								tmp.put("description", description);
								tmp.put("localeid", localeid);

								textList.add(tmp);
							}

							bizTypeMap.put("multilanguagetext", textList);

							bizTypeMap.put("name", value.get("name"));
						}

						bizTypeEntryMap.put("_Type_", "entryentity");
						bizTypeEntryMap.put(ENTRY_BIZTYPENUMBER, bizTypeMap);
						bizTypeEntryMap.put("biztypenumber_id", key);
						// Every rebuilt entry gets id 0.
						bizTypeEntryMap.put("id", 0);
						// Only the entry whose id equals defaultBizTypeId is marked default; if
						// that id was not loaded, no entry is.
						if (key.equals(defaultBizTypeId)) {
							bizTypeEntryMap.put(ENTRY_ISDEFAULT, Boolean.TRUE);
						} else {
							bizTypeEntryMap.put(ENTRY_ISDEFAULT, Boolean.FALSE);
						}

						if (preBizTypes != null && preBizTypes.contains(key)) {
							bizTypeEntryMap.put(ENTRY_ISPRESET, Boolean.TRUE);
						} else {
							bizTypeEntryMap.put(ENTRY_ISPRESET, Boolean.FALSE);
						}

						bizTypeEntryMap.put("seq", seq);
						bizTypeList.add(bizTypeEntryMap);
						seq++;
					}
				}
				
				// Replaces the old entry list as a whole.
				json.put(BIZTYPEENTRY, bizTypeList);
			}
		}

		return json.toJSONString();
	}

}
