/*
 * Loads a bundled native wrapper library when the class is loaded, then reads a Windows PKCS#11
 * driver configuration into a list of driver records. The static initializer unpacks a zip
 * resource into a DLL under the user's home directory. It rewrites the file only when the bytes
 * differ, then loads it, printing any failure instead of throwing. The constructor parses the
 * configuration file: a header line, a line of driver names, then one block of lines per driver,
 * each fed into a PKCS11Driver. getPkcs11InfoList and loadToken read that list, and loadToken
 * creates a PKCS11Token from the Name of the driver whose Info matches.
 */
package com.eldelor.pkcs11;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PKCS11Manager {
	
	/**
	 * Looked up in the Windows system directory that the constructor picks from the JVM bitness.
	 */
	private static final String pkcs11InfoName = "npki_pkcs11.cnf";
	/**
	 * Stays null when the configuration file is absent; every loop over it is bounded by
	 * pkcs11DriverCount, which is then 0, so the list is never read in that case.
	 */
	private ArrayList<PKCS11Driver> pkcs11DriverList;
	private int pkcs11DriverCount;

	/**
	 * Set by the static initializer to the path of the extracted library.
	 */
	private static File temporaryDll;
	static {
		ZipInputStream inputStream = null;
    	InputStream in = null;
		try {
			URL dlls = PKCS11Manager.class.getResource("/com/eldelor/pkcs11/wrapper/pkcs11wrapper");
			String fileName = "pkcs11wrapper";
			in = dlls.openStream();
			inputStream = new ZipInputStream(in);
			if (temporaryDll == null) {
				StringBuffer deployPath = new StringBuffer();
				deployPath.append(System.getProperty("user.home") + File.separator);
				// Windows at version 6.0 or later gets the AppData/LocalLow subpath; for example
				// "6.1" gives home/AppData/LocalLow/eldelor, while "5.1" gives home/eldelor.
				if (new Float(System.getProperty("os.version")).floatValue() >= 6.0) {
					deployPath.append("AppData" + File.separator + "LocalLow" + File.separator);
				} 
				deployPath.append("eldelor");
				File deployFile = new File(deployPath.toString());
				if(!deployFile.exists()){
					// mkdir creates only the last directory, so the parent path must already
					// exist.
					deployFile.mkdir();
				}
				temporaryDll = new File(deployPath.toString() + File.separator + fileName + ".dll"); 
				ByteArrayOutputStream bundled = new ByteArrayOutputStream();
				byte[] array = new byte[8192];
				int read = 0;
				ZipEntry ze;
				// Every zip entry is appended in order to one buffer, so the written file is the
				// concatenation of all entries; a single-entry archive yields exactly that entry.
				while ((ze = inputStream.getNextEntry()) != null) {
					while ((read = inputStream.read(array)) > 0) {
						bundled.write(array, 0, read);
					}
					// cleanup
					inputStream.closeEntry();
				}
				byte[] dllBytes = bundled.toByteArray();
				// The file is written only when it is missing or its bytes differ, so an identical
				// copy left by an earlier run is reused as is.
				if (!temporaryDll.isFile()
						|| !Arrays.equals(Files.readAllBytes(temporaryDll.toPath()), dllBytes)) {
					FileOutputStream outputStream = new FileOutputStream(temporaryDll);
					try {
						outputStream.write(dllBytes);
					} finally {
						outputStream.close();
					}
				}
				temporaryDll.deleteOnExit();
				try {
					// A load failure is caught and printed here, so class initialization still
					// completes.
					System.load(temporaryDll.getPath());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} finally {
    		// Both streams are closed quietly, and only when the zip stream was created.
    		if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) { }
    			try {
					in.close();
				} catch (Exception e) { }
    		}
    	}
	}
	
	/**
	 * PKCS11를 이용하기 위한 npki_pkcs11.cnf 파일을 읽고 설정 정보를 얻어오는 생성자
	 * 
	 * @throws IOException
	 * @throws PKCS11Exception
	 */
	public PKCS11Manager() throws IOException, PKCS11Exception {
		// WINDOWS 시스템의 시스템 드라이브 알아오기
		String sysDrive = System.getenv("SystemDrive");
		// 시스템 비트
		String sysBit = System.getProperty("sun.arch.data.model");
		// 32비트, 64비트 체크
		String systemPath;
		// Only the exact value "32" selects System32; any other value selects SysWOW64, e.g. a
		// 64-bit JVM with SystemDrive "C:" reads C:/WINDOWS/SysWOW64/npki_pkcs11.cnf.
		if (sysBit.equals("32")) {
			systemPath = "System32";
		} else {
			systemPath = "SysWOW64";
		}
		String pkcs11ConfPath = sysDrive + File.separator + "WINDOWS" + File.separator + systemPath + File.separator
				+ pkcs11InfoName;
		ArrayList<String> driverSection = new ArrayList<String>();
		File confFile = new File(pkcs11ConfPath);
		// A missing file raises nothing and leaves the manager empty, with count 0.
		if (confFile.exists()) {
			try (BufferedReader confReader = new BufferedReader(new FileReader(confFile))) {
			
				// pkcs11.driver 섹션 읽기
				String readData = confReader.readLine();
				// not matched section
				if (readData == null || !readData.equalsIgnoreCase("[pkcs#11.driver]")) {
					// An empty file or a first line other than the section header (case ignored)
					// is rejected before any driver is parsed.
					throw new PKCS11Exception("unsupported pkcs11 configuration file.");
				}
				// read driver section information.
				readData = confReader.readLine();
				// remove deliniter
				readData = removeWhiteSpace(readData);
				// Names are split on spaces after removeWhiteSpace drops everything up to and
				// including the '=' and the blanks after it; the number of names bounds how many
				// driver blocks are read.
				StringTokenizer stringTokenizer = new StringTokenizer(readData, " ");
				while (stringTokenizer.hasMoreTokens()) {
					String pkcs11DriverName = stringTokenizer.nextToken();
					driverSection.add(pkcs11DriverName);
				}
			
				// 라인 건너띄기
				readData = confReader.readLine();
				// pkcs11 driver 정보 파싱
				pkcs11DriverList = new ArrayList<PKCS11Driver>();
			
			
				// For each name, lines are skipped up to one containing "Vid" or "vid". That line
				// itself is not passed to addInfo; the following lines are, up to a blank line or
				// end of file. Reaching end of file while skipping adds no record for that name.
				for (int i=0; i < driverSection.size(); i++) {
					do{
						readData = confReader.readLine();
						if(readData == null){
							break;
						}
					} while(!readData.contains("Vid") && !readData.contains("vid"));
				
					if (readData != null) {
						PKCS11Driver tempPkcs11Info = new PKCS11Driver();
						while ((readData = confReader.readLine()) != null && readData.length() > 0) {
							tempPkcs11Info.addInfo(readData);
						}
						pkcs11DriverList.add(tempPkcs11Info);
					}
				}
				// The count is that of the blocks actually parsed, which can be fewer than the names
				// on the header line.
				pkcs11DriverCount = pkcs11DriverList.size();
			}
		}
	}

	class PKCS11Driver {

		// Driver Information
		private String id;
		private String info;
		private String name;

		// Certificates Manager Information
		private ArrayList<String> programs;
		private String signatureToken;
		
		/**
		 * Chooses the field by the line's prefix and keeps the text after the first '='; a line
		 * with no known prefix is stored whole as id, so the last such line wins.
		 */
		public void addInfo(String data) {
			if(data.length() <= 0) {
				
			}

			if (data.startsWith("Info=")) {
				info = data.substring(data.indexOf("=") + 1);
			} else if (data.startsWith("Name=")) {
				name = data.substring(data.indexOf("=") + 1);
			} else if (data.startsWith("Programs=")) {
				// The Programs value is split on commas, StringTokenizer drops empty items, and a
				// later Programs line replaces the earlier list.
				StringTokenizer stringTokenizer = new StringTokenizer(data.substring(data.indexOf("=") + 1), ",");
				programs = new ArrayList<String>();
				while (stringTokenizer.hasMoreTokens()) {
					String program = stringTokenizer.nextToken();
					programs.add(program);
				}
			} else if (data.startsWith("SignatureToken=")) {
				signatureToken = data.substring(data.indexOf("=") + 1);
			} else {
				id = data;		
			}
		}
	}

	/**
	 * 인식할 수 있는 총 Token의 갯수를 얻어 온다.
	 * 
	 * @return 인식할 수 있는 Token 갯수
	 */
	public int getPkcs11DriverSize() {
		// Count of the parsed driver blocks.
		return pkcs11DriverCount;
	}

	/**
	 * 인식할 수 있는 Token들의 이름을 모두 가져온다
	 * 
	 * @return 인식할 수 있는 Token들의 이름 배열
	 */
	public String[] getPkcs11InfoList() {
		// Returns null rather than an empty array when nothing was parsed, including when the
		// configuration file is missing.
		if (pkcs11DriverCount <= 0) {
			return null;
		} else {
			String[] infoList = new String[pkcs11DriverCount];
			for (int i = 0; i < infoList.length; i++) {
				// Names come back in the order their blocks appear in the configuration file.
				infoList[i] = pkcs11DriverList.get(i).info;
			}
			return infoList;
		}
	}

	/**
	 * 지정한 Token(driver)의 PKCS11Token 객체를 가져온다.
	 * 
	 * @param pkcs11DriverInfo Token 이름
	 * @return 지정한 Token의 PKCS11Token
	 * @throws IOException
	 * @throws TokenLoadException
	 * @throws TokenOpenException
	 * @throws TokenException
	 */
	public PKCS11Token loadToken(String pkcs11DriverInfo) throws IOException, TokenLoadException, TokenOpenException,
			TokenException {
		PKCS11Token pkcs11Token = null;
		for (int i=0; i<pkcs11DriverCount; i++) {
			PKCS11Driver pkcs11Driver = pkcs11DriverList.get(i);
			// Info is compared ignoring case, and drivers without Info are skipped; the first
			// match wins, and null is returned when no driver matches.
			if (pkcs11Driver.info != null && pkcs11Driver.info.equalsIgnoreCase(pkcs11DriverInfo)) {
				pkcs11Token = new PKCS11Token(pkcs11Driver.name);
				break;
			}
		}	
		return pkcs11Token;
	}

	/**
	 * '=' 뒤에 붙은 공백을 모두 삭제한다.
	 * 
	 * @param inputTokenDriver
	 * @return
	 */
	public String removeWhiteSpace(String inputTokenDriver) {
		String resultTokenDriver = null;

		String foundDeliniter = "=";
		char[] temp = inputTokenDriver.toCharArray();
		int nPoint = 0;
		int nInputLength = inputTokenDriver.length();
		
		// Example: for "Drivers= A B" the '=' is at index 7, so scanning starts at 8, skips the
		// space and stops at 'A', returning "A B". Without '=', indexOf gives -1, so scanning
		// starts at 0 and only leading blanks are removed.
		nPoint = inputTokenDriver.indexOf(foundDeliniter);
		nPoint++;
		for (int nPosition = nPoint; nPosition < nInputLength; nPosition++) {
			int nAscii = 0;
			nAscii = temp[nPosition];
			// Only printable ASCII (codes 33 to 126) stops the scan; spaces, control characters
			// and non-ASCII characters are skipped.
			if (nAscii > 32 && nAscii < 127) {
				break;
			} 
			nPoint++;
		}
		resultTokenDriver = inputTokenDriver.substring(nPoint, nInputLength);
		return resultTokenDriver;
	}
}
