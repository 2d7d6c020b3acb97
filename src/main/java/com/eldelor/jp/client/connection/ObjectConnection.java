/*
 * Moves documents between this client and an HTTP server. requestService posts a saved MIME file
 * and returns the reply text, sendingFile posts any file with document headers and returns a
 * serialized String reply, and receiveDocument downloads a reply into a .mime file and returns an
 * XmlConstant holding its path. Each of these opens its own HttpURLConnection, raises the progress
 * of the dialog it is given, and closes its streams and disconnects in finally. The static reply
 * readers lock on Object.class, so only one of them reads at a time in this JVM.
 */
package com.eldelor.jp.client.connection;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.XmlConstant;
import com.eldelor.jp.client.util.DirManager;
import com.eldelor.jp.client.window.ReceiveWindow;
import com.eldelor.jp.client.window.SendWindow;
import com.eldelor.jp.client.window.SendWindowFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ObjectConnection {
	
	/**
	 * Reads the whole file at cont.getSaveMimePath() into memory and posts it unchanged as the
	 * request body. On HTTP 200 it returns the reply decoded by getResponse; any other status
	 * throws. Progress rises by 5, then 2, then 1 per read call, then 2, then 1.
	 */
	public String requestService(String url, XmlConstant cont, XLogger logger, SendWindow winDlg) throws Exception {
		String resData = null;
		HttpURLConnection conn = null;
		FileInputStream fileIn = null;
		OutputStream connOut = null;
		
		try {
			
			winDlg.setProgress(winDlg.getProgress() + 5);
			
			//Get current date
			Calendar calendar = Calendar.getInstance();
	        // Locale.ENGLISH keeps day and month names in English whatever the default locale is,
	        // and the GMT zone makes the formatted time match the literal GMT suffix.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",Locale.ENGLISH);
	        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			String date = dateFormat.format(calendar.getTime());
			
			//HTTP
			URL targetURL = new URL(url);
			conn = (HttpURLConnection) targetURL.openConnection();
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("SOAPACTION", "\"ebXML\""); 
			conn.setRequestProperty("Content-Type", "multipart/related; boundary=\"MIME_BoundarY\"; type=\"text/xml\"; start=\"ebxmlheader@www.procurement.example\"");
			
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("user-agent", "SecurityCtrl");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("accept", "text/xml,Application/Octet-stream,text/plain");
			conn.setRequestProperty("Authorization", "Y2prd2l0aA==");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// Timing starts before the file is read, so the elapsed time covers reading, uploading
			// and waiting for the status.
			long startTime = System.currentTimeMillis();
			
			
			
			File file = new File(cont.getSaveMimePath());
			// A missing file gives length 0 here, but the FileInputStream below then throws
			// FileNotFoundException.
			int fileSize = (int)file.length();
			
			winDlg.setProgress(winDlg.getProgress() + 2);
			
			conn.setRequestProperty("Content-Length", fileSize + ""); 
			
			
			logger.LogSave("fileSize: " + fileSize);
		
			
							
			fileIn = new FileInputStream(file);
			
			connOut = conn.getOutputStream();
			BufferedInputStream fileBuffer = new BufferedInputStream(fileIn);
			byte[] data = new byte[fileSize];
			int count = 0;
			// A read may return fewer bytes than asked, so i advances by each count until the
			// array is full; -1 stops early. For a 0-byte file the loop is skipped and an empty
			// body is sent.
			for (int i = 0; i < fileSize; i += count) {
				winDlg.setProgress(winDlg.getProgress() + 1);
				count = fileBuffer.read(data, i, data.length - i);
				if (count == -1) {
					break;
				}
			}
			fileBuffer.close();
			winDlg.setProgress(winDlg.getProgress() + 2);
			BufferedOutputStream connBuffer = new BufferedOutputStream(connOut);
			
			// The full array is written, so the byte count matches the Content-Length header set
			// from the same fileSize.
			connBuffer.write(data);
			connBuffer.flush();
			connBuffer.close();
			
			
			
			// Blocks until the server's status line arrives.
			int resCode = conn.getResponseCode();
			logger.LogSave("resCode:" + resCode);
			
			if (resCode == HttpURLConnection.HTTP_OK) {
				resData = getResponse(conn.getInputStream()).toString();
			} else {
				throw new Exception("200 Ok Error!");
			}
			
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			// Integer division: 2500 ms gives 2 s, and a 5,000,000-byte file then logs 5000 / 2 =
			// 2500 KB/s. Under one second the speed line is skipped, which avoids dividing by
			// zero.
			long diffTimeInSeconds = diffTime / 1000;
			logger.LogSave("Elapsed time: " + diffTimeInSeconds + " second(s)");
			if (diffTimeInSeconds != 0) {
				logger.LogSave("Average transfer speed: " + ((fileSize / 1000) / diffTimeInSeconds) + " KB/s");
			}
			
			winDlg.setProgress(winDlg.getProgress() + 1);
				
			
			return resData;
			
		} catch(Exception e) {
			// Rethrown unchanged; finally still closes the streams and disconnects.
			throw e;
		} finally {
			if (fileIn != null) {
				fileIn.close();
				fileIn = null;
			}
			if (connOut != null) {
				connOut.close();
				connOut = null;
			}
			
	        if (conn != null) {
	        	conn.disconnect();
	        }
	        System.gc();
		}
	}
	
	/**
	 * file 받기
	 * @param in
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static String getResponseFile(InputStream in) throws IOException,
			ClassNotFoundException {
		// Reads exactly one object from the stream and casts it to String. The stream is not
		// closed here; the caller's disconnect ends it.
		synchronized (Object.class) {
			ObjectInputStream ois = newStringInputStream(in);
			return (String)ois.readObject();
		}
	}
	
	/**
	 * Wraps the stream so that deserialization accepts only String.
	 */
	private static ObjectInputStream newStringInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// A plain String in the stream is read without a class lookup. Any object whose
				// class descriptor names another class, including String arrays, fails here with
				// InvalidClassException.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in response");
				}
				return super.resolveClass(desc);
			}
			
			// Dynamic proxy objects are always rejected.
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in response");
			}
		};
	}
	
	/**
	 * Decodes the stream as UTF-8 line by line. readLine drops \n, \r or \r\n, and each line is
	 * re-added with \n, so "a\r\nb" becomes "a\nb\n". An empty stream gives an empty buffer. The
	 * stream is left open.
	 */
	public static StringBuffer getResponse(InputStream in) throws IOException {
		synchronized (Object.class) {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, "UTF-8"));

			StringBuffer sb = new StringBuffer(1024);

			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			return sb;
		}
	}
	
	private Object getObjectResponse(InputStream in) throws IOException,
			ClassNotFoundException {
		
		synchronized (Object.class) {
			Object obj;

			ObjectInputStream ois = new ObjectInputStream(in);
			obj = ois.readObject();

			if (ois != null)
				ois.close();
			if (in != null)
				in.close();
			return obj;
		}
	}
	
	
	/**
	 * Fetches the document at url with GET and saves the reply bytes as unikey.mime in the receive
	 * directory. The returned XmlConstant has only its save path set. Progress rises by 10 before
	 * the status check and by 10 after the file is written.
	 */
	public XmlConstant receiveDocument(String url, String unikey, ReceiveWindow winDlg, XLogger logger) throws Exception {
		XmlConstant cont = new XmlConstant();
		HttpURLConnection conn = null;
		BufferedInputStream bufferedIn = null;
		FileOutputStream fileOut = null;
		InputStream inputStream = null;
		
		try {
			
			URL targetURL = new URL(url);
			conn = (HttpURLConnection) targetURL.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setRequestProperty("SOAPACTION", "\"ebXML\"");
			conn.setRequestProperty("user-agent", "TAppletCtrl");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("accept", "text/xml,Application/Octet-stream,text/plain");
			conn.setRequestProperty("Authorization", "Y2prd2l0aA==");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			winDlg.setProgress(winDlg.getProgress() + 10);
			
			int resCode = conn.getResponseCode();
			// A non-200 status throws before any file is created.
			if (resCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("200 Ok Error!");
			}
			inputStream = conn.getInputStream();
			// This comes from the Content-Length header. It is -1 when the server sends none (a
			// chunked reply, for example); the whole reply is then read up to its end.
			int contentLength = conn.getContentLength();
			
			logger.LogSave("contentLength: " + contentLength);
			bufferedIn = new BufferedInputStream(inputStream);
			// With no length, readAllBytes drains the stream and the loop below is skipped because
			// i < -1 is false. Otherwise the exact-size array is filled by the loop.
			// Content-Length 0 writes an empty file.
			byte[] data = contentLength < 0 ? bufferedIn.readAllBytes() : new byte[contentLength];
			int count = 0;
			for (int i = 0; i < contentLength; i += count) {
				count = bufferedIn.read(data, i, data.length - i);
				if (count == -1) {
					break;
				}
			}
			
			String mimeFilePath = DirManager.getDirReceive() + DirManager.fileSeparator + unikey + ".mime";
			// FileOutputStream truncates an existing file of the same name, so a repeated unikey
			// replaces the earlier download.
			fileOut = new FileOutputStream(mimeFilePath);
			fileOut.write(data);
			fileOut.flush();
			
			bufferedIn.close();

			winDlg.setProgress(winDlg.getProgress() + 10);

			cont.setSaveMimePath(mimeFilePath);
		
			
		return cont;
		
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (bufferedIn != null) {
				bufferedIn.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Posts the file at fileFullPath with its document number, type and bare file name in custom
	 * headers. On HTTP 200 it returns the trimmed String from getResponseFile; other statuses
	 * throw. Progress rises by 10, then 20, then 5 per read call, then 5, then 10.
	 */
	public String sendingFile(String url, String fileFullPath, String docSeqNo, String tendDocType, XLogger logger, SendWindowFile winDlg) throws Exception {
		String resData = null;
		HttpURLConnection conn = null;
		FileInputStream fileIn = null;
		OutputStream connOut = null;
		
		try {
			
			winDlg.setProgress(winDlg.getProgress() + 10);
			
			//Get current date
			Calendar calendar = Calendar.getInstance();
	        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",Locale.ENGLISH);
	        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			String date = dateFormat.format(calendar.getTime());
			
			//HTTP
			URL targetURL = new URL(url);
			conn = (HttpURLConnection) targetURL.openConnection();
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/related; type=\"text/plain\"; start=\"ebxmlheader@www.procurement.example\"");
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("user-agent", "SecurityCtrl");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("DocSeqNo", docSeqNo);
			conn.setRequestProperty("TendDocType", tendDocType);
			File file = new File(fileFullPath);
			// getName drops the directory part, so only the bare name goes into the FileName
			// header.
			String fileName = file.getName();
			conn.setRequestProperty("FileName", fileName); 
			logger.LogSave("FileName: " + fileName);
			logger.LogSave("fileFullPath: " + fileFullPath);
			logger.LogSave("DocSeqNo: " + docSeqNo);
			logger.LogSave("TendDocType: " + tendDocType);
			conn.setRequestProperty("accept", "text/xml,Application/Octet-stream,text/plain");
			conn.setRequestProperty("Authorization", "Y2prd2l0aA==");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			long startTime = System.currentTimeMillis();
			
			
			
			// The same length is used for the buffer and for Content-Length, so the two agree.
			int fileSize = (int)file.length();
			
			winDlg.setProgress(winDlg.getProgress() + 20);
			
			conn.setRequestProperty("Content-Length", fileSize + ""); 
			
			
			logger.LogSave("fileSize: " + fileSize);
			
			fileIn = new FileInputStream(file);
			
			connOut = conn.getOutputStream();
			BufferedInputStream fileBuffer = new BufferedInputStream(fileIn);
			byte[] data = new byte[fileSize];
			int count = 0;
			// Same fill loop as in requestService, but each read call adds 5 to progress.
			for (int i = 0; i < fileSize; i += count) {
				winDlg.setProgress(winDlg.getProgress() + 5);
				count = fileBuffer.read(data, i, data.length - i);
				if (count == -1) {
					break;
				}
			}
			fileBuffer.close();
			winDlg.setProgress(winDlg.getProgress() + 5);
			BufferedOutputStream connBuffer = new BufferedOutputStream(connOut);
			
			connBuffer.write(data);
			connBuffer.flush();
			connBuffer.close();
			
			
			int resCode = conn.getResponseCode();
			logger.LogSave("resCode:" + resCode);
			
			// the server answers with a serialized String
			if (resCode == HttpURLConnection.HTTP_OK) {
				resData = getResponseFile(conn.getInputStream());
				// trim removes leading and trailing whitespace the server may put around the
				// value.
				resData = resData.trim();
			} else {
				throw new Exception("200 Ok Error!");
			}
			
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			// Same whole-second division as in requestService; under one second no speed is
			// logged.
			long diffTimeInSeconds = diffTime / 1000;
			logger.LogSave("Elapsed time: " + diffTimeInSeconds + " second(s)");
			if (diffTimeInSeconds != 0) {
				logger.LogSave("Average transfer speed: " + ((fileSize / 1000) / diffTimeInSeconds) + " KB/s");
			}
			
			winDlg.setProgress(winDlg.getProgress() + 10);
				
			
			return resData;
			
		} catch(Exception e) {
			throw e;
		} finally {
			if (fileIn != null) {
				fileIn.close();
				fileIn = null;
			}
			if (connOut != null) {
				connOut.close();
				connOut = null;
			}
			
	        if (conn != null) {
	        	conn.disconnect();
	        }
		}
	}
}
