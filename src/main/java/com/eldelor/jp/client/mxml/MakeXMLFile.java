/*
 * Fills an XML template with values from a JSON string and saves the result as a file named after
 * a new message id. makeXmlFile reads the document code, JSON data, logger and base URL from a
 * SendWindow. It then downloads the template and an XPath mapping for that code and walks the
 * mapping entries: single entries write one element text or attribute, and list entries write one
 * set of values per JSON array row, calling XMLUtil copy methods as rows and nested sub-rows grow.
 * The finished DOM is serialised with any xml-stylesheet instruction taken from the template, then
 * saved, and the file's path, name and message id are returned in an XmlConstant. getXmlData
 * builds a sample JSON string in the key layout the mapping reads, and the two main methods are
 * manual entry points.
 */
package com.eldelor.jp.client.mxml;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.ObjectItemSubVO;
import com.eldelor.jp.client.message.ObjectItemVO;
import com.eldelor.jp.client.message.ObjectMasterVO;
import com.eldelor.jp.client.message.ObjectVO;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.util.FileUtil;
import com.eldelor.jp.client.util.GetXml;
import com.eldelor.jp.client.util.IOUtil;
import com.eldelor.jp.client.util.StringUtil;
import com.eldelor.jp.client.util.XMLUtil;
import com.eldelor.jp.client.window.SendWindow;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * @TODO Xml Template을 이용하여 xmlData를 이용해 서명대상 xml만들기
 * @ClassName		: com.eldelor.jp.client.mxml.MakeXMLFile
 */
public class MakeXMLFile {
	
	/** 
     * @Constructor : com.eldelor.jp.client.mxml.MakeXMLFile 
     */
    public MakeXMLFile() {}
  
	/**
	 * @FunctionName : main
	 * @param args
	 * @return void
	 */
	public static void main(String[] args) {
		// Only constructs the instance; nothing is run.
		MakeXMLFile m = new MakeXMLFile();

	}
	/**
	 * @FunctionName : main3
	 * @Description : 서명대상 xml 생성 테스트
	 * @param args
	 * @return void
	 * @throws IOException
	 * @throws Exception
	 */
	public static void main3(String[] args) throws IOException, Exception {
		// docCode and xmlData are set directly on a fresh SendWindow, so logger, domain and docUrl
		// keep whatever the SendWindow constructor leaves in them.
		MakeXMLFile m = new MakeXMLFile();
		SendWindow s = new SendWindow();
		s.docCode = "Bid";
		s.xmlData = "JointVenturePartnerTIN=1111111";
		m.makeXmlFile(s);
	}
	/**
	 * @FunctionName : getXmlData
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String getXmlData() {
		// Top-level keys are the indent codes that makeXmlFile looks up with jsonObj.get; scalar
		// entries hold strings, and list entries hold arrays of row objects keyed by item indent
		// codes.
		JSONObject jsonMaster = new JSONObject();
		
		jsonMaster.put("R_H_10_20_10", "G1030000000001");
        jsonMaster.put("R_H_10_20_20_10", "홍길동");
        jsonMaster.put("R_H_10_20_20_20", "seller@mail.example");
        jsonMaster.put("R_H_10_20_20_30", "000-000-0001");
        jsonMaster.put("R_H_10_20_20_40", "000-000-0002");
        jsonMaster.put("R_H_10_20_20_50", "Seller");

        // Two receiver rows go under R_H_10_30, so a list entry for this key would get rows j = 0
        // and j = 1.
        JSONArray rcvIdList = new JSONArray();
        
        JSONObject rcvId = new JSONObject();
        rcvId.put("R_H_10_30_10", "C22222222220021");
        rcvId.put("R_H_10_30_20_10", "김영희");
        rcvId.put("R_H_10_30_20_20", "buyer@mail.example");
        rcvId.put("R_H_10_30_20_30", "000-000-0002");
        rcvId.put("R_H_10_30_20_40", "Buyer1");
        rcvId.put("R_H_10_30_20_50", "Buyer1");
		rcvIdList.add(rcvId);

		// A new object is needed for each row; reusing the first one would add the same map twice
		// and overwrite its values.
		rcvId = new JSONObject();
        rcvId.put("R_H_10_30_10", "C22222222220022");
        rcvId.put("R_H_10_30_20_10", "김영희");
        rcvId.put("R_H_10_30_20_20", "buyer@mail.example");
        rcvId.put("R_H_10_30_20_30", "000-000-0002");
        rcvId.put("R_H_10_30_20_40", "Buyer2");
        rcvId.put("R_H_10_30_20_50", "Buyer2");
        rcvIdList.add(rcvId);
        
        jsonMaster.put("R_H_10_30", rcvIdList);
        
        jsonMaster.put("R_H_10_40_10", "0");
        jsonMaster.put("R_H_10_40_20", "1.0");
        jsonMaster.put("R_H_10_40_30", "Bid");
        jsonMaster.put("R_H_10_40_40", "B");
        jsonMaster.put("R_H_10_40_50", "TRUE");

        // Two attachment rows follow the same row-object layout under R_B_50_10.
        JSONArray attachFileList = new JSONArray();
        
        JSONObject attachFile = new JSONObject();
        attachFile.put("R_B_50_10_10", "1");
        attachFile.put("R_B_50_10_20", "f");
        attachFile.put("R_B_50_10_30", "test01");
        attachFile.put("R_B_50_10_40", "d://reqSoap.xml");
        attachFile.put("R_B_50_10_50", "b");
        attachFileList.add(attachFile);

        attachFile = new JSONObject();
        attachFile.put("R_B_50_10_10", "2");
        attachFile.put("R_B_50_10_20", "x");
        attachFile.put("R_B_50_10_30", "test02");
        attachFile.put("R_B_50_10_40", "d://SFTest.log");
        attachFile.put("R_B_50_10_50", "c");
        attachFileList.add(attachFile);
        
        jsonMaster.put("R_B_50_10", attachFileList);

        // ===================================================
        JSONArray masterList = new JSONArray();
        
        // Each R_B_60_10 row has a name plus a nested R_B_60_10_20 list, which exercises the
        // nested branch of makeXmlFile.
        JSONObject test = new JSONObject();
        test.put("R_B_60_10_10", "Test1");
        
        JSONArray testList = new JSONArray();
        JSONObject typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name1");
        typeID.put("R_B_60_10_20_20", "Url1");
        testList.add(typeID);

        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name11");
        typeID.put("R_B_60_10_20_20", "Url11");
        testList.add(typeID);
        
        test.put("R_B_60_10_20", testList);
        
        // testList is the same instance already stored under R_B_60_10_20, so this entry, added
        // after the put, still appears; Test1 ends with three nested entries.
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name111");
        typeID.put("R_B_60_10_20_20", "Url111");
        testList.add(typeID);
        
        test.put("R_B_60_10_20", testList);
        
        masterList.add(test);

        // ===================================================
        test = new JSONObject();
        test.put("R_B_60_10_10", "Test2");
        
        testList = new JSONArray();
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name2");
        typeID.put("R_B_60_10_20_20", "Url2");
        testList.add(typeID);
        
        test.put("R_B_60_10_20", testList);

        masterList.add(test);

        // ===================================================
        test = new JSONObject();
        test.put("R_B_60_10_10", "Test3");
        
        testList = new JSONArray();
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name3");
        typeID.put("R_B_60_10_20_20", "Url3");
        testList.add(typeID);
        
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name33");
        typeID.put("R_B_60_10_20_20", "Url33");
        testList.add(typeID);
        
        test.put("R_B_60_10_20", testList);

        masterList.add(test);

        // ===================================================
        test = new JSONObject();
        test.put("R_B_60_10_10", "Test4");
        
        testList = new JSONArray();
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name4");
        typeID.put("R_B_60_10_20_20", "Url4");
        testList.add(typeID);
        
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name44");
        typeID.put("R_B_60_10_20_20", "Url44");
        testList.add(typeID);
        
        typeID = new JSONObject();
        typeID.put("R_B_60_10_20_10", "Name444");
        typeID.put("R_B_60_10_20_20", "Url444");
        testList.add(typeID);
        
        test.put("R_B_60_10_20", testList);

        masterList.add(test);

        // ===================================================
        jsonMaster.put("R_B_60_10", masterList);

        // Nested counts are 3, 1, 2 and 3. With the running offsets in makeXmlFile, they would
        // fill nested indexes 0-2, 3, 4-5 and 6-8 if the mapping marks both keys as iterator N.
        return jsonMaster.toJSONString();
	}
	
	/**
	 * @FunctionName : makeXmlFile
	 * @Description : 서버로부터 수신한 정보로 xml 생성  
	 * @param winDlg
	 * @return XmlConstant
	 * @throws IOException
	 * @throws Exception
	 */	
	public XmlConstant makeXmlFile(SendWindow winDlg) throws IOException, Exception
	{
		// cont collects the message id and the saved path and name; it is returned only when every
		// step succeeds, otherwise the exception propagates to the caller.
		XmlConstant cont                    = new XmlConstant();
		XMLDocument doc                     = null;
		String docCode                      = "";
		String xmlData                      = "";
		XLogger logger                      = null;
		String xslName                      = "";
		String domain                       = "";
		String docUrl                       = "";
		
		try {
			// 입력 변수 수신
			docCode                         = winDlg.docCode;
			xmlData                         = winDlg.xmlData;
			logger                          = winDlg.logger;
			domain                          = winDlg.domain;
			docUrl                          = winDlg.docUrl;
			
			JSONParser jsonParser           = new JSONParser();
			String templateUrl              = "";
			JSONObject jsonObj              = null;
			GetXml gu                       = null;
			String xmlTemplate              = "";
			DOMParser parser                = null;
			StringReader sr                 = null;
			String xpathUrl                 = "";
			ObjectVO objVo                  = null;
			ObjectMasterVO[] oMVO           = null;
			String indent                   = "";
			String iterator                 = "";
			String EOAType                  = "";
			String attName                  = "";
			String xPath                    = "";
			String value                    = "";
			ObjectItemVO[] oIVO             = null;
			ArrayList<String> removeTagList = null;
			int size                        = 0;
			JSONArray jList                 = null;
			JSONObject tempObj              = null;
			String sValue                   = "";
			JSONObject r2Obj                = null;
			int lSize                       = 0;
			JSONArray r2ObjArray            = null;
			
			// Null or empty xmlData skips all work and reaches the else branch, which throws; the
			// outer handler logs the message and rethrows.
			if (xmlData != null && !xmlData.equals("")) {
				
				logger.LogSave("make XML domain : "+domain);
				logger.LogSave("make XML JSonObject Parse Start");
				
				// The payload must parse to a JSON object; malformed text or a top-level array
				// fails here, and the call ends through the outer handler.
				jsonObj = (JSONObject) jsonParser.parse(xmlData);
				
				logger.LogSave("make XML JSonObject Parse End ");
				
				// On a successful run, progress rises in fixed steps of 5, 5, 5, 5, 2, 5 and 5,
				// for 32 points in total.
				winDlg.setProgress(winDlg.getProgress() + 5);

				// 서버로부터 xmltemplate 받기..
				templateUrl = docUrl + FileUtil.getProperty("templateUrl");
				// The template URL is the document base URL followed by the templateUrl property,
				// and the template is chosen by docCode.
				gu          = new GetXml(templateUrl);

				xmlTemplate = gu.getUrlXmlTemplate(docCode);

				winDlg.setProgress(winDlg.getProgress() + 5);

				// 로깅 및 validation
				logger.LogSave("make Template: " + templateUrl);

				// A null template stops the run before any parsing takes place.
				if (xmlTemplate == null) {
					throw (new Exception("Getting xmltemplate from server occurs error"));
				} else {
					// xml-stylesheet 처리지시문 추출
					if (xmlTemplate.indexOf("<?xml-stylesheet") != -1) {
						// The instruction is taken from the raw text, from its start through the
						// closing ?>, with a newline added, and it is later handed to
						// documentToString.
						String pi = xmlTemplate.substring(xmlTemplate.indexOf("<?xml-stylesheet"));
						xslName = pi.substring(0, pi.indexOf("?>") + 2) + "\n";
					}

					// doc is the tree that every later write modifies in place.
					parser = new DOMParser();
					sr     = new StringReader(xmlTemplate);

					parser.parse(sr);
					doc    = parser.getDocument();

					winDlg.setProgress(winDlg.getProgress() + 5);

					// xpath정보 받기..
					xpathUrl = docUrl + FileUtil.getProperty("xpathUrl");
					gu       = new GetXml(xpathUrl);
					// The mapping comes from a second URL, built the same way from the xpathUrl
					// property, for the same docCode.
					objVo    = gu.getUrlXPath(docCode);

					winDlg.setProgress(winDlg.getProgress() + 5);

					oMVO = objVo.getArrObjBean();

					winDlg.setProgress(winDlg.getProgress() + 2);

					// indent is the JSON key to read, iterator selects single (1) or list (N)
					// handling, and EoAType selects element text (E) or attribute (A); any other
					// value writes nothing for that entry.
					for (ObjectMasterVO mVo : oMVO) {

						indent    = mVo.getIndent();
						iterator  = mVo.getIterator();
						EOAType   = mVo.getEoAType();
						attName   = mVo.getAttrName();
						xPath     = mVo.getXPath();

						if (iterator.equals("1")) { // 단일 항목 값 넣기
							// A NullPointerException while writing one value is dropped, so the
							// loop goes on to the next entry. A value that is not a String raises
							// ClassCastException, which this catch does not cover and which ends
							// the whole call.
							try {
								value = (String) jsonObj.get(indent);

								if (EOAType.equals("E")) {
									XMLUtil.PutValues(doc, xPath, value);
								} else if (EOAType.equals("A")) {
									// Attributes of single entries go to the node at index 0.
									XMLUtil.putAttrValue(doc, xPath, attName, value, 0);
								}
							}catch(NullPointerException ne){}
						} else if (iterator.equals("N")) { // 다중항목값 넣기

							// oIVO lists the per-row fields of this entry, and removeTagList names
							// the tags handed to copyNodeAndRemove for rows after the first.
							oIVO = mVo.getItem();
							removeTagList = mVo.getRemoveTag();

							int m = 0;
							size = 0;

							logger.LogSave("make XML indent : "+indent);

							jList = (JSONArray) jsonObj.get(indent);
							// A missing key leaves size at 0, so no rows are written and no copy
							// methods are called for this entry.
							if( jList != null ) size = jList.size();

							// map holds, per nested item path, how many nested positions earlier
							// rows have used. It is the running offset that keeps a later row's
							// nested values from overwriting an earlier row's, and it starts empty
							// for each mapping entry.
							HashMap<String, Integer> map = new HashMap<String, Integer>();

							for (int j = 0; j < size; j++) {
								lSize = 0;

								//tag삭제 정책
								// j가 0보다 크고 삭제할 태그 목록이 비어있지 않으면 노드를 복사하며 태그 삭제
								if (j > 0) {
									if (removeTagList != null && removeTagList.size() != 0) {
										// Row 0 makes no copy call and writes into the template's
										// existing nodes.
										XMLUtil.copyNodeAndRemove(doc, xPath, removeTagList);
									}
								}

								for (ObjectItemVO dVo : oIVO) {
									String itemIndent   = dVo.getIndent();
									String itemEOAType  = dVo.getEoAType();
									String itemAttName  = dVo.getAttrName();
									String itemXPath    = dVo.getXPath();
									String subIterator  = dVo.getIterator();

									if (subIterator.equals("N")) { // 다중항목값 넣기

										ObjectItemSubVO[] subObjIVO = dVo.getItemsub();

										// jList is non-null here, because size is above 0 only
										// when jList exists.
										r2Obj = (JSONObject) jList.get(j);
										if(r2Obj != null) {
											lSize = r2Obj.size();
										}

										// lSize counts the keys of the outer row object. It is 0
										// when that row is empty or the array element is null.
										// Such a row, or one without the nested list, takes the
										// blanking branch below instead of reading nested entries.
										if (lSize != 0 && r2Obj.get(itemIndent) != null) {
											// The value under the item's indent must be a JSON
											// array of sub-row objects.
											r2ObjArray = (JSONArray) r2Obj.get(itemIndent);

											int nestedSize = r2ObjArray.size();

											for (int k = 0; k < nestedSize; k++) {

												// In row 0, sub-rows after the first call copyNode;
												// in later rows they call copyNodeLoop. For k = 0,
												// no copy call is made here.
												if (j == 0 && k > 0) {
													XMLUtil.copyNode(doc, itemXPath);
												}

												if (j > 0 && k > 0) {
													XMLUtil.copyNodeLoop(doc, itemXPath);
												}

												// m is this sub-row's position among all nested
												// nodes at this path, computed as k plus the count
												// used by earlier rows. Example: row 0 has 3
												// sub-rows (m = 0-2, map becomes 3), then row 1 has
												// 2 (m = 3-4, map becomes 5).
												if (j > 0) {
													if (map.get(itemXPath) != null) {
														m = k + map.get(itemXPath);
													}
													else {
														m = k;
													}
												} else {
													m = k;
												}

												for (ObjectItemSubVO sdVo : subObjIVO) {

													// Each sub-field is read from sub-row k. A missing
													// key leaves sValue null, and any resulting
													// NullPointerException is dropped, skipping only
													// that field.
													try {
														String itemIndent2  = sdVo.getIndent();
														String itemEOAType2 = sdVo.getEoAType();
														String itemAttName2 = sdVo.getAttrName();
														String itemXPath2   = sdVo.getXPath();

														tempObj = (JSONObject) r2ObjArray.get(k);

														sValue = (String) tempObj.get(itemIndent2);
														
														if (itemEOAType2.equals("E")) {
															XMLUtil.PutValues(doc, itemXPath2, sValue, m);
														} else if (itemEOAType2.equals("A")) {
															XMLUtil.putAttrValue(doc, itemXPath2, itemAttName2, sValue, m);
														}
													}catch(NullPointerException ne){}
												}
											}

											// The offset for this path grows by the number of
											// sub-rows just written, so the next row starts after
											// them.
											int nestedCount = 0;

											if (map.get(itemXPath) != null) {
												nestedCount = map.get(itemXPath) + nestedSize;
											} else {
												nestedCount = nestedSize;
											}

											map.put(itemXPath, nestedCount);

										}
										else {

											// A row without nested entries still claims one
											// position: its sub-fields are set to empty strings at
											// the current offset. Example: with map at 5, index 5
											// is blanked and map becomes 6.
											int blankIndex = 0;

											if (map.get(itemXPath) != null) {
												blankIndex = map.get(itemXPath);
											}

											for (ObjectItemSubVO sdVo : subObjIVO) {

												try {
													String itemEOAType2 = sdVo.getEoAType();
													String itemAttName2 = sdVo.getAttrName();
													String itemXPath2   = sdVo.getXPath();
													
													if (itemEOAType2.equals("E")) {
														XMLUtil.UpdateNodeValue(doc, itemXPath2, "", blankIndex);
													} else if (itemEOAType2.equals("A")) {
														XMLUtil.putAttrValue(doc, itemXPath2, itemAttName2, "", blankIndex);
													}
												}catch(NullPointerException ne){}
											}

											// Advancing by one keeps the next row's nested values
											// from landing on the blanked position.
											blankIndex = blankIndex + 1;
											map.put(itemXPath, blankIndex);
										}

									} else { // 단일 다중항목값 넣기

										try {
											// Plain fields of a row are written at index j, one
											// position per row, without using the map offsets.
											tempObj = (JSONObject) jList.get(j);
	
											sValue = (String) tempObj.get(itemIndent);
											
											if (itemEOAType.equals("E")) {
												XMLUtil.PutValues(doc, itemXPath, sValue, j);
											}
											else if (itemEOAType.equals("A")) {
												XMLUtil.putAttrValue(doc, itemXPath, itemAttName, sValue, j);
											}
										}catch(NullPointerException ne){}
									}
								}
							}
						}
					}

					logger.LogSave("saveXmlFilePath start");

					// msg_id 생성
					final String msgId = StringUtil.makeMsgId();

					// The message id is made only after all values are written, and it names the
					// output file.
					cont.setMsgId(msgId);

					logger.LogSave("saveXmlFilePath msgId: "+msgId);

					winDlg.setProgress(winDlg.getProgress() + 5);

					// The file goes into the directory given by DirManager.getDirXml and is named
					// after the message id with an .xml extension.
					final String targetXmlFilePath = DirManager.getDirXml() + DirManager.fileSeparator + cont.getMsgId() + ".xml";

					logger.LogSave("saveXmlFilePath doc: " + doc);

					// xslName is empty when the template had no stylesheet instruction.
					final String resXmlString = XMLUtil.documentToString(doc, xslName);

					// The file is written as UTF-8, and the path stored in cont is the one
					// writeStringToFile returns.
					String saveXmlFilePath = (new IOUtil()).writeStringToFile(null, resXmlString, "UTF-8", targetXmlFilePath);

					cont.setSaveXmlPath(saveXmlFilePath);

					// The saved file name is the name of the file written above, under the full
					// message id.
					final String saveXmlName = new File(saveXmlFilePath).getName();

					cont.setSaveXmlName(saveXmlName);

					winDlg.setProgress(winDlg.getProgress() + 5);

					logger.LogSave("saveXmlFilePath: " + saveXmlFilePath);
				}
			} else {
				throw (new Exception("XmlData is not received!"));
			}
		}
		catch (IOException iox) {
			// IOExceptions pass through without being logged; every other exception has its
			// message logged before it is rethrown.
			throw iox;
		}
		catch (Exception ex) {
			logger.LogSave(ex.getMessage());
			throw ex;
		}

		return cont;
	}
}
