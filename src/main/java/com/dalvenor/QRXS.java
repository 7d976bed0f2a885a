package com.dalvenor;

import com.dalvenor.utilities.QrxsUtilities;
import com.torverio.dalvenor.EQRSConst;
import com.torverio.dalvenor.NPDBCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The Querying and Reporting XML Service (QRXS) transfers files between the client site and the NPDB-HIPDB server via an Internet connection. To submit files
 * to the NPDB-HIPDB, the <i>send</i> command is used.  Response files that are ready are returned with the submission; others can be
 * downloaded later with the <i>receive</i> command.
 * 
 * This class provides the following public operations:
 * <ul>
 * <li> {@link #encode encode} Hash the client password and store it in the configuration file.
 * <li> {@link #send send} Open an Internet connection to the NPDB-HIPDB for the purpose of submitting one or more files.
 * <li> {@link #receive receive} Poll the NPDB-HIPDB for any response files waiting to be received.
 * </ul>
 */

public class QRXS {

	/** A detailed error message associated to the status code. */
	private String statusMessage;
	
	/** The status code of the last operation. */
	private int	   statusCode;
	
	/**
	 * The Configuration class contains all data needed to perform QRXS operations including credentials, directory paths, 
	 * logging level, Web service endpoints for send and receive, and proxy information.
	 * It is initialized from one of two sources: 1) a properties file (when run from the command 
	 * line), or 2) the parameters passed to the overloaded constructor. See the Javadoc comments in the constructors 
	 * below for further details.
	 */
	public class Configuration {
		
		/**
		 * Indicates one or more configuration parameters are missing or contain invalid values.
		 */
		
		public class InvalidConfigurationException extends QRXSException {
			
			/**
			 * @param msgGeneric The user-friendly status message for the indicated exception.
			 * @param msg The detailed description of the error, 
			 * @param code An integer that uniquely identifies the type of error that occurred.
			 */
			public InvalidConfigurationException(String msgGeneric, String msg, int code) {
				super(msgGeneric, msg, code);
			}
		
		}
		

		/** NPDB-HIPDB Databank Identifier, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String dbID = null;		

		/** Entity's NPDB-HIPDB user ID, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String userID = null;
	
		/** Entity's encoded NPDB-HIPDB password, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String password = null;
	
		/** Directory where downloaded files will be saved, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String downloadDirectory = null;
		
		/** Name of the file to store the list of downloaded filenames, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String downloadListFile = null;
	
		/** Name of the file to store the list of upload filenames, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String uploadListFile = null;
	
		/** Proxy hostname or IP address, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String proxyHostName = null; 
	
		/** Proxy TCP/IP port, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String proxyPort = null;
		
		/** Logging level for HTTP communications which includes: debug, info, warn, error, and fatal in that order, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String logLevel = null;
		
		/** URL of NPDB-HIPDB input web service, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String inputURL = "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLInputServlet";
		
		/** URL of NPDB-HIPDB output web service, see {@link #Configuration(String filename) Configuration(String filename)}.  */
		private String outputURL = "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLOutputServlet";
		
		/** URL of the web service that receives the receipt for downloaded response files, see {@link #Configuration(String filename) Configuration(String filename)}. */
		private String verifyURL = "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLResponseVerificationServlet";

		/** The name of the file that captures logging information for exceptions and HTTP communications. */
		private String logFileName = "qrxs.log";

		/**
		 * Verifies that all values required for a successful NPDB-HIPDB connection are provided. Proxy host name and proxy port should both be blank
		 * or both have a value. If a required parameter is not specified, an exception that names the missing parameter is thrown.
		 *  
		 * @return <i>true</i> if all values required to open a connection with the NPDB-HIPDB are present, otherwise an {@link InvalidConfigurationException InvalidConfigurationException} is thrown.
		 */
		private boolean isValidConfig() throws InvalidConfigurationException {
		
			// Checks run in this order, and the first missing value names the exception. The
			// method never returns false. All failures use code -30.
			if (dbID == null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"DBID"}),EQRSConst.ERROR_VERIFY_CONFIG);
			} else if (userID == null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"UserID"}),EQRSConst.ERROR_VERIFY_CONFIG);
			} else if (password == null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"Password"}),EQRSConst.ERROR_VERIFY_CONFIG);
			} else if (downloadDirectory == null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"DownloadDir"}),EQRSConst.ERROR_VERIFY_CONFIG);
			} else if (proxyHostName == null && proxyPort != null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"ProxyHostName"}),EQRSConst.ERROR_VERIFY_CONFIG);
			} else if (proxyHostName != null && proxyPort == null) {
				throw new InvalidConfigurationException("Error validating property in qrxs.properties, a property is missing or value is invalid", 
						MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"ProxyPort"}),EQRSConst.ERROR_VERIFY_CONFIG);
			}
	
			return true;
		}

		/**
		 * Builds a configuration from the given credentials and download directory; the plaintext password is hashed.
		 */
		public Configuration(String dbID, String userID, String password, String downloadDirectory) throws InvalidConfigurationException {
			this.dbID=dbID;
			this.userID=userID;
			// Only this constructor hashes the password. The file-based constructor expects
			// Password to already hold the value written by encode.
			this.password=NPDBCrypt.hash(password);
			this.downloadDirectory=downloadDirectory;
			// DownloadListFile, UploadListFile, LogLevel and the proxy values stay null here. The
			// three URLs keep their field defaults.
			isValidConfig();
		}
		
		/**
		 * This constructor reads the connection parameters from the <b><i>configuration file</i></b>. 
		 * The parameters contained in this file include the following: <code>DBID, UserID, Password, 
		 * DownloadDir, DownloadListFile, UploadListFile, LogFile, LogLevel, ProxyHostName, ProxyPort, InputURL, OutputURL, and 
		 * VerificationURL</code>. Default values are provided for
		 * <code>DownloadListFile, UploadListFile, LogLevel, LogFile, InputURL, OutputURL</code>, and <code>VerificationURL</code>.
		 * The parameter <code>filename</code> can be used to access a custom initialization file, 
		 * or if null, defaults to <i>qrxs.properties</i>.
		 *
		 * @param filename The location and filename of the QRXS configuration file (<i>qrxs.properties</i>).
		 */
		public Configuration(String filename) throws InvalidConfigurationException {
			java.util.Properties iniParams = new java.util.Properties();
			java.io.FileInputStream iniFile = null;
			// A null name means qrxs.properties, resolved against the working directory.
			File configFile = new File(filename == null ? "qrxs.properties" : filename);
		
	
			try {
				iniFile = new java.io.FileInputStream(configFile);
				try {
					iniParams.load(iniFile);
				} finally {
					iniFile.close();
				}
				
				// These defaults repeat the field initializers, because each property is assigned
				// whether or not it is present.
				this.inputURL        = iniParams.getProperty("InputURL", "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLInputServlet");
				this.outputURL       = iniParams.getProperty("OutputURL", "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLOutputServlet");
				this.verifyURL       = iniParams.getProperty("VerificationURL", "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLResponseVerificationServlet");
				this.dbID            = iniParams.getProperty("DBID");
				this.userID          = iniParams.getProperty("UserID");
				this.password        = iniParams.getProperty("Password");
				this.downloadDirectory       = iniParams.getProperty("DownloadDir");
				this.downloadListFile        = iniParams.getProperty("DownloadListFile", "download.lst");
				this.uploadListFile        = iniParams.getProperty("UploadListFile", "upload.lst");
				this.logFileName        = iniParams.getProperty("LogFile", "qrxs.log");
				this.proxyHostName       = iniParams.getProperty("ProxyHostName");
				this.proxyPort       = iniParams.getProperty("ProxyPort");
				this.logLevel        = iniParams.getProperty("LogLevel", "error");
	
			} catch (IndexOutOfBoundsException e) {
				throw new InvalidConfigurationException("Authentication failed; invalid DBID, UserID, or Password", "", EQRSConst.ERROR_AUTHENTICATION_FAILED);
			} catch (IOException e) {
				throw new InvalidConfigurationException("Error in reading Initialization file qrxs.properties, check that qrxs.properties file is in working directory", 
					MessageFormat.format("Unable to get properties from configuration file \"{0}\": {1}", new String[] {configFile.getAbsolutePath(), e.getMessage()}),EQRSConst.ERROR_CONFIG_READ);
			}
			
			// Runs only after a successful load, so missing keys fail with -30 rather than -23.
			isValidConfig();
		
		} /* Constructor */

	}
	
	/**
	 * A file rejected by the server, with its error code and the error messages reported for it.
	 */
	
	
	public class ErrorFile {
		private String code;
		private String filename;
		private ArrayList messages;
		
		public ErrorFile (String code, String filename) {
			this.code = code;
			this.filename = filename;
			this.messages = new ArrayList();
		}
		
		/**
		 * 
		 * @return The error code reported for the file.
		 */
		public String getCode() {
			return code;
		}
		public String getFilename() {
			return filename;
		}
		public void setErrorMessages(HeaderElement[] msgHeaders) {
			
			if (msgHeaders != null) {
				for(int i=0; i < msgHeaders.length; i++){
					HeaderElement he = msgHeaders[i];
					String value = he.getName();
					// Each element name is "filename|message", with the message URL-encoded as
					// UTF-8. For example, "a.xml|Bad%20date" gives "a.xml" and "Bad date". A name
					// without "|" makes substring throw StringIndexOutOfBoundsException.
					int delimPos = value.indexOf("|");
					String file = value.substring(0, delimPos);
					String error = value.substring(delimPos+1);
					
					try {
						error = URLDecoder.decode(error, "UTF-8");
					} catch (Exception e) {
						// A message that cannot be decoded is replaced by a fixed text, not
						// dropped, so the message count still matches what the server sent.
						error = "Error occurred decoding response";
					}
					
					// The header holds messages for all rejected files. Only those for this file
					// are kept, in server order.
					if (filename.equals(file)) {
						messages.add(error);
					}
				}			
			}
		}
		/**
		 * Returns an empty array, never null, when no message matched.
		 */
		public String[] getErrorMessages() {
			return (String[])messages.toArray(new String[0]);
		}
	}

	/**
	 * Maps the predefined status codes to their descriptions.
	 */
	static class StatusCodeReference {
		private static Map refMap = null;
		
		private StatusCodeReference(){
			load();
		}
		
		private static void load() {
			refMap = new HashMap();
			refMap.put(String.valueOf(EQRSConst.ERROR_SERVER_UNSPECIFIED), "Error on NPDB-HIPDB server, reattempt transfer");
			refMap.put(String.valueOf(EQRSConst.ERROR_NO_FILENAMES), "No filenames specified for upload");
			refMap.put(String.valueOf(EQRSConst.ERROR_INVALID_NUMFILES), "Error sending files to server, reattempt transfer");
			refMap.put(String.valueOf(EQRSConst.ERROR_SERVER_DB), "Database error on NPDB-HIPDB server, reattempt transfer");
			refMap.put(String.valueOf(EQRSConst.ERROR_GENERIC), "Client error, refer to log file for more information");
			refMap.put(String.valueOf(EQRSConst.ERROR_USAGE), "Usage error, check command-line parameter");
			refMap.put(String.valueOf(EQRSConst.ERROR_CONFIG_READ), "Error in reading Initialization file qrxs.properties, check that qrxs.properties file is in working directory");
			refMap.put(String.valueOf(EQRSConst.ERROR_LOGFILE), "Unable to open program log file, check that disk space is available");
			refMap.put(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE), "Error validating UploadListFile, upload file missing or a file listed in the upload file does not exist");
			refMap.put(String.valueOf(EQRSConst.ERROR_DOWNLOAD_DIR), "Error validating DownloadDir, directory does not exist");
			refMap.put(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET), "Error opening connection to NPDB-HIPDB server, check Internet connection and reattempt transfer");
			refMap.put(String.valueOf(EQRSConst.ERROR_CLIENT_STARTUP), "Error during client startup");
			refMap.put(String.valueOf(EQRSConst.ERROR_DOWNLOAD_FILE), "Error downloading response files, reattempt transfer");
			refMap.put(String.valueOf(EQRSConst.ERROR_DOWNLOAD_LIST_FILE), "Error getting the list of response files downloaded");
		}
		
		/**
		 * 
		 * @param key The predefined status code.
		 * @return {@link String String} The text associated with the status code.
		 * @throws QRXSException
		 */
		public static String getValue(String key) throws QRXSException{
			String tempStr = "";
			
			// The map is built lazily on first use, because the constructor is never called here.
			if (refMap == null){
				load();
			}
			
			if (find(key)) {
				tempStr = (String) refMap.get(key);
				
				if (tempStr == null){
					tempStr = "";
				}
			} else {
				// Only keys loaded above may be looked up. Any other code, including -13, -30 or
				// -8, throws -21 here.
				throw new QRXSException("Invalid Status: " + key,"", EQRSConst.ERROR_GENERIC);
			}
			return tempStr;
		}
		
		/**
		 * 
		 * @param key The predefined status code.
		 * @return <code>true</code> if a value can be determined for the provided status code, otherwise <code>false</code>.
		 */
		public static boolean find(String key) {
			if (refMap == null){
				load();
			}
			// String.valueOf turns a null key into "null", so find returns false and getValue
			// throws.
			return refMap.containsKey(String.valueOf(key));
		}
	}
	
	/**
	 * This method is the application's main execution point, if successfully executed with
	 * the "encode" option, the password in the config file will be encoded, otherwise send or 
	 * receive can be specified to send or receive. Status and status messages are written to 
	 * the console and errors are logged in the log file specified in the QRXS Properties file.
	 * 
	 * @param args command-line parameter, options are encode, send or receive
	 */
	public static void main(String[] args) {

		int status = EQRSConst.ERROR_GENERIC;
		QRXS client = new QRXS();
		Configuration config;
		String configFilename = "qrxs.properties";
		File prgmLockFile = null;
		boolean obtainedLock = false;
		String rejectedFilenames = "";
		
		// Try to create the program lock and store the filename/pointer for deletion upon exit
		try {
			// The lock is taken before anything else. A second instance fails here with -43 and
			// leaves obtainedLock false, so its finally block does not delete the running
			// instance's lock file.
			prgmLockFile = client.lockProgram();
			obtainedLock = true;
		
			// If the usage of this application doesn't meet the expected requirements, throw an exception.
			if ((args.length < 1) || (args[0].equals("encode") && args.length < 2) || 
				(!args[0].equals("send") && !args[0].equals("receive") && !args[0].equals("encode"))) {
				System.out.println("Usage: java QRXS [send | receive | encode <Password>] ");
				throw new QRXSException (StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_USAGE)), "Invalid usage specified",EQRSConst.ERROR_USAGE);
			}
		
			if (args[0].equals("encode")) {
				System.out.println("QRXS Encoding...");
				// Encoding only rewrites the properties file. It runs without building a
				// Configuration, so an incomplete file can still be encoded, and logging is not
				// redirected.
				client.encode(configFilename, args[1]);
				status = client.getStatusCode();
			} else {
				config = client.new Configuration(configFilename);
				
				try {
					// The log file is opened for appending. From here on, System.err output,
					// including the exception messages printed in the catch below, goes to the
					// file instead of the console.
					FileOutputStream fos = new FileOutputStream(config.logFileName, true);					
					System.setErr(new PrintStream(fos));
				
				} catch (FileNotFoundException e) {
					throw new QRXSException (StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_LOGFILE)), 					
							MessageFormat.format("Error opening log file: {0}", new String[] {config.logFileName}),
							EQRSConst.ERROR_LOGFILE);
				}
				
				// These properties select SimpleLog, which writes to System.err, now the log file.
				// They are set before send or receive creates any HttpClient, so the httpclient
				// loggers use the configured LogLevel.
				System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
				System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");				
				System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
						config.logLevel);
		
				List responseFilenames = new ArrayList();
				File downloadList = new File(config.downloadListFile);
				
				// Delete the old list of files that were downloaded
				downloadList.delete();
		
				if (args[0].equals("send")) {
		
					System.out.println("QRXS Sending...");
		
					List submissionFilenames = new ArrayList();
					List errorFiles = new ArrayList();
		
					submissionFilenames = client.verifyUploadFile(config);

					client.send(config, submissionFilenames, responseFilenames, errorFiles); 
					status = client.getStatusCode();
		
					Iterator fileIter = errorFiles.iterator();
					while (fileIter.hasNext()) {
						ErrorFile err = (ErrorFile) fileIter.next();
		
						System.out.println (MessageFormat.format("File \"{0}\" was rejected for processing ({1})",  
												new String[] {err.getFilename(), String.valueOf(err.getCode())}));

						String[] fileMessages = err.getErrorMessages();
						for (int i = 0; i < fileMessages.length; i++) {
							// Each server message is taken as it is, with {0} replaced by the
							// rejected file's name.
							rejectedFilenames += "\r\n"
									+ fileMessages[i].replace("{0}", err.getFilename());		
						}
					}
		
					if (errorFiles.size() > 0) {
						System.out.println (MessageFormat.format("{0} file(s) had errors (not processed)", new String[] {String.valueOf(errorFiles.size())}));
					}
		
					// Write overall status
					System.out.println (MessageFormat.format("Received {0} response(s)",
										new String[] {String.valueOf(responseFilenames.size())}));
		
					// Written before the rejected-files exception below, so responses for accepted
					// files are still listed when some files were rejected.
					client.addToDownloadList(config, responseFilenames);			

					if (errorFiles.size() > 0) {
						// A 0 from the server with some rejected files becomes -13. A server
						// status such as -9 is kept as it is.
						if (status == 0) {
							status = EQRSConst.ERROR_PARTIAL_SUCCESS;
							client.setStatusMessage("Not all of the files were processed successfully");
						}
						throw new QRXSException(client.getStatusMessage(), "Details Below:" + rejectedFilenames, status); 			  
					}

				} else if (args[0].equals("receive")) {
			
					System.out.println("QRXS Receiving...");
			    
					client.receive(config, responseFilenames);
					status = client.getStatusCode();
		
					System.out.println(MessageFormat.format("Received {0} response(s)",
										new String[] {String.valueOf(responseFilenames.size())}));
			
					// Save the list of files downloaded on this run in the file
					// pointed to by DownloadListFile in the config file.
					client.addToDownloadList(config, responseFilenames);			
				}
			} // else not encode
	
		} catch (QRXSException e) {
			if (isValidStatus(e.getCode())) {
				status = -Integer.parseInt(e.getCode().substring(1));
			}
					
			// For -22 the usage line has already been printed to the console, so the message is
			// not repeated.
			if (status != EQRSConst.ERROR_USAGE) {
				System.err.print(e.getMessage());
			}
    		} catch (Throwable t) {
			// The status keeps its last assigned value, which is -21 if none was set yet.
			System.out.println(t);
		} finally {
					// Delete the programs lock file
			if (obtainedLock && prgmLockFile != null) {
				prgmLockFile.delete();
			}
		}
	
			
		System.out.println("Status Code: " + QrxsUtilities.formatStatusCode(status));
		client.writeStatus(status);

		// The status becomes the process exit value. On POSIX systems a negative value is seen
		// modulo 256, so -21 is seen as 235.
		System.exit(status);
	
	}
	
	
	/**
	 * The send method submits one or more files to the NPDB-HIPDB. If the
	 * submission is successful a status code of zero is returned and any response files returned by the server
	 * are saved in the download directory. If processing fails, a QRXSException carrying the error code and 
	 * an associated failure reason is thrown, and any response files downloaded during the call are deleted.
	 * 
	 * @param configuration The Configuration object containing all data needed to open a connection and complete the transaction. See the {@link Configuration Configuration} class for details.
	 * @param submissionFilenames The fully qualified location and filename of the files to be submitted.
	 * @param responseFilenames The names of the response files that were downloaded are added to this list.
	 * @param errorFiles Any files rejected by the server are added to this list.
	 * @return The status code corresponding to the result of the transaction. See {@link #getStatusMessage getStatusMessage} to retrieve the status message.
	 * @throws QRXSException
	 */
	public String send(Configuration configuration, List<String> submissionFilenames, 
	                                           List<String> responseFilenames, List<ErrorFile> errorFiles) throws QRXSException {

		int status = EQRSConst.ERROR_GENERIC;
		int filesReceived = 0;
		int outputFiles = 0;
		int reportsProcessed = 0;
		int maxSize = 0;
		String errorMsg = "An error has occured.";
		HeaderElement[] headers = new HeaderElement[0];
		HeaderElement[] msgHeaders = new HeaderElement[0];
		
		
		if (responseFilenames != null && errorFiles != null) {
			
			/* Verify that configuration info has been provided */
			if (configuration == null) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_CONFIG_READ)),
						                "Configuration not provided", EQRSConst.ERROR_CONFIG_READ);
			}
			
			if (submissionFilenames == null || submissionFilenames.size() == 0) {
					throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_NO_FILENAMES)),
					                        "No files specified for upload",EQRSConst.ERROR_NO_FILENAMES);
			} //if
			
			HttpClient httpClient = new HttpClient();
		
			// isValidConfig guarantees both proxy values or neither. A non-numeric port throws
			// NumberFormatException here, outside the try block below.
			if (configuration.proxyHostName != null && configuration.proxyPort != null) {
				httpClient.getHostConfiguration().setProxy(configuration.proxyHostName, Integer.parseInt(configuration.proxyPort));
			}
		
			MultipartPostMethod postMethod = new MultipartPostMethod(configuration.inputURL);
			setAuthentication(configuration, postMethod);
	
			// The submission count is sent to the server, which reports back in the "files" header
			// how many it received. The two are compared after a 0 status.
			postMethod.addRequestHeader("files", String.valueOf(submissionFilenames.size()));
	
			try {
				constructUploadBody(submissionFilenames, postMethod);

				httpClient.executeMethod(postMethod);
				checkHTTPStatus(postMethod);

				// Any missing or non-numeric header read in this block, including "status" itself,
				// ends the call with -1.
				try {
					status = Integer.parseInt(postMethod.getResponseHeader("status").getValue());

					Header msgHdr = postMethod.getResponseHeader("statusMessage");
					if (msgHdr != null) {
						errorMsg = msgHdr.getValue();
					} else {
						errorMsg = "Error code: " + QrxsUtilities.formatStatusCode(status) + " has occurred.";
					}
					setStatusMessage(errorMsg);
		
					// getValues() parses the header into comma-separated elements and takes each
					// element's name. Each name is expected as "code:filename", split at the first
					// colon. For example, "5:a.xml" gives code "5" and file "a.xml".
					Header header = postMethod.getResponseHeader("errorfile");	
					if (header != null) {
						headers = header.getValues();
					}

					Header msgHeader = postMethod.getResponseHeader("errorfileMessage");
					if (msgHeader != null) {
						msgHeaders = msgHeader.getValues();
					}

					// "outputfiles" and "reportsprocessed" are required only with status 0, and
					// "maxsize" only with -8.
					if (status == 0) {
						outputFiles = Integer.parseInt(postMethod.getResponseHeader("outputfiles").getValue());
						reportsProcessed = Integer.parseInt(postMethod.getResponseHeader("reportsprocessed").getValue());
					} else if (status == EQRSConst.ERROR_MAX_INPUT_SIZE){
					    	maxSize = Integer.parseInt(postMethod.getResponseHeader("maxsize").getValue());
					} else if (status == EQRSConst.ERROR_ALL_INPUT_FILES_INVALID){
						// process error headers here when files are rejected
						for(int i=0; i < headers.length; i++){
							String errorValue = headers[i].getName();
					        	int delimPos = errorValue.indexOf(":");
					    
					        	ErrorFile ef = new ErrorFile(errorValue.substring(0,delimPos), errorValue.substring(delimPos+1));
					    
					        	ef.setErrorMessages(msgHeaders);
						
					        	errorFiles.add(ef);
					    	}
					} 
				} catch (Exception e) {
					throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_SERVER_UNSPECIFIED)),
							                "The server did not respond with all required data",EQRSConst.ERROR_SERVER_UNSPECIFIED);	
				}
			
				// Even a 0 status can carry rejected files. They are collected the same way, and
				// main reports them as -13.
				if (status == 0) {
					// process error headers here when files are rejected
					for(int i=0; i < headers.length; i++){
						String errorValue = headers[i].getName();
						int delimPos = errorValue.indexOf(":");
		    
						ErrorFile ef = new ErrorFile(errorValue.substring(0,delimPos), errorValue.substring(delimPos+1));
		    
						ef.setErrorMessages(msgHeaders);
					
						errorFiles.add(ef);
					}

					filesReceived = Integer.parseInt(postMethod.getResponseHeader("files").getValue());
					if (submissionFilenames.size() != filesReceived) {
						throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_INVALID_NUMFILES)),
								                MessageFormat.format("Not all files sent were received by the server. ({0} of {1} received)", new String[] {String.valueOf(filesReceived), String.valueOf(submissionFilenames.size())}),
								                EQRSConst.ERROR_INVALID_NUMFILES);	
					}
				
					// The receipt is sent only after every part has been saved and the part count
					// has matched.
					if (outputFiles > 0) {
						parseFilesFromBody(configuration, responseFilenames, postMethod, outputFiles);
						returnReceipt(configuration, responseFilenames);
					} 

				} else if (status == EQRSConst.ERROR_MAX_INPUT_SIZE) {
			    		throw new QRXSException(errorMsg, MessageFormat.format("Maximum upload size exceeded.  Limit is {0} bytes", new String[] {String.valueOf(maxSize)}), EQRSConst.ERROR_MAX_INPUT_SIZE);
				} else if (status == EQRSConst.ERROR_ALL_INPUT_FILES_INVALID) {
					// don't do anything, but throw an error for all other types
				} else {
					throw new QRXSException(errorMsg, "", status);
				}

			} catch (QRXSException e) {
				// An exception code such as "-54" passes isValidStatus and sets status to 54. Any
				// nonzero code therefore leaves status nonzero, which the finally block tests
				// before deleting downloaded files.
				if (isValidStatus(e.getCode())) {
				    	status = Integer.parseInt(e.getCode().substring(1));
				}
				throw e;
			} catch (HttpException e) {
				status = EQRSConst.ERROR_OPEN_SOCKET;
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
						                MessageFormat.format("A problem occurred while connecting to the server: {0}", new String[] {e.getMessage()}),
						                EQRSConst.ERROR_OPEN_SOCKET);
			} catch (IOException e) {
				status = EQRSConst.ERROR_OPEN_SOCKET;
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
						                MessageFormat.format("A problem occurred while connecting to the server: {0}", new String[] {e.getMessage()}),
						                EQRSConst.ERROR_OPEN_SOCKET);
			} finally {
				postMethod.releaseConnection();
	
				// If any error occurred, then delete the files that were downloaded 
				if (status != 0) {
					deleteResponseFiles(configuration, responseFilenames);
				}
			}
		} else {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_GENERIC)),
		                "Parameters not initialized", EQRSConst.ERROR_GENERIC);
		}
		
		// Reached only on a normal return. When the call throws, the stored status code keeps its
		// earlier value.
		setStatusCode(status);
		return (QrxsUtilities.formatStatusCode(status));
	
	}
	
	/**
	 * Downloads available response files from the NPDB-HIPDB. The response list is left empty if no files are available for download at the time the receive method is invoked. A status code of zero is returned after successful execution. If processing fails, a QRXSException carrying 
	 * the error code and an associated failure reason is thrown, and the received files are deleted.
	 *  
	 * @param configuration The Configuration object containing all data needed to open a connection and complete the transaction. See the {@link Configuration Configuration} class for details.
	 * @param responseFilenames The names of the files that were transferred successfully are added to this list. 
	 * @return The status code corresponding to the outcome of the transaction. See {@link #getStatusMessage getStatusMessage} to retrieve the status message.
	 * @throws QRXSException
	 */
	public String receive(Configuration configuration, List<String> responseFilenames)  throws QRXSException {
		
		HttpClient httpClient = new HttpClient();		
		
		int status = EQRSConst.ERROR_GENERIC;
		int outputFiles = 0;
		
		/* Verify that configuration info has been provided */
		if (configuration == null) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_CONFIG_READ)),
					                "Configuration not provided", EQRSConst.ERROR_CONFIG_READ);
		}
		
		if (configuration.proxyHostName != null &&
		    configuration.proxyPort != null) {

			httpClient.getHostConfiguration().setProxy(
					configuration.proxyHostName, Integer.parseInt(configuration.proxyPort));
		}
		
		if (responseFilenames == null) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_GENERIC)),
		                "Parameters not initialized", EQRSConst.ERROR_GENERIC);
		}
		
		GetMethod getMethod = new GetMethod(configuration.outputURL);
		setAuthentication(configuration, getMethod);			
			
			
		try {
			httpClient.executeMethod(getMethod);
			checkHTTPStatus(getMethod);
			
			try {
				status = Integer.parseInt(getMethod.getResponseHeader("status").getValue());
				if (status == 0) {
					outputFiles = Integer.parseInt(getMethod.getResponseHeader("outputfiles").getValue());
				}
			} catch (Exception e) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_SERVER_UNSPECIFIED)),
						                "The server did not respond with all required data",EQRSConst.ERROR_SERVER_UNSPECIFIED);	
			}
			
			if (status == 0) {
				if (outputFiles > 0) {
					parseFilesFromBody(configuration, responseFilenames, getMethod, outputFiles);
					returnReceipt(configuration, responseFilenames);
				}
			} else if (status != EQRSConst.ERROR_ALL_INPUT_FILES_INVALID) {
				Header msgHdr = getMethod.getResponseHeader("statusMessage");
				String errorMsg = null;
				
				if (msgHdr != null) {
					errorMsg = msgHdr.getValue();
				} else {
		    	    errorMsg = "Error code: " + QrxsUtilities.formatStatusCode(status) + " has occurred.";
				}
				
				setStatusMessage(errorMsg);
				// Throw the error exception immediately to fail the application
				throw new QRXSException(errorMsg, "", status);
			}
		} catch (QRXSException e) {
			if (isValidStatus(e.getCode())) {
				status = Integer.parseInt(e.getCode().substring(1));
			}
			throw e;
		} catch (HttpException e) {
			status = EQRSConst.ERROR_OPEN_SOCKET;
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
					                MessageFormat.format("A problem occurred while connecting to the server: {0}", new String[] {e.getMessage()}),
					                EQRSConst.ERROR_OPEN_SOCKET);
		} catch (IOException e) {
			status = EQRSConst.ERROR_OPEN_SOCKET;
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
					                MessageFormat.format("A problem occurred while connecting to the server: {0}", new String[] {e.getMessage()}),
					                EQRSConst.ERROR_OPEN_SOCKET);
		} catch (Exception e) {
			// Any other runtime failure, such as a non-numeric proxy port already checked, ends
			// here as -21.
			status = EQRSConst.ERROR_GENERIC;
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_GENERIC)),
					                MessageFormat.format("An unspecified problem occurred: {0}", new String[] {e.getMessage()}),
					                EQRSConst.ERROR_GENERIC);
		} finally {
			getMethod.releaseConnection();
			
			// If any error occurred, then delete the files that were downloaded 
			if (status != 0) {
				deleteResponseFiles(configuration, responseFilenames);
			}
		}
		
		setStatusCode(status);
		return (QrxsUtilities.formatStatusCode(status));
	}
	
	/**
	 * Hashes the given password and stores it as the Password property of the configuration file.
	 * @param filename The fully-qualified configuration file to update.
	 * @param password The entity's plaintext NPDB-HIPDB password.
	 * @return The status code corresponding to the result of the operation.
	 * @throws QRXSException
	 */
	public String encode(String filename, String password) throws QRXSException {

            File configFile = new File(filename);
            Properties iniParams = new Properties();
            try {
                FileInputStream iniFileIn = new FileInputStream(configFile);
                try {
                    iniParams.load(iniFileIn);
                } finally {
                    iniFileIn.close();
                }
                // Properties.store rewrites the whole file. Original comments and key order are
                // not kept, and a date comment line is written at the top.
                iniParams.setProperty("Password", NPDBCrypt.hash(password));
                FileOutputStream iniFileOut = new FileOutputStream(filename);
                try {
                    iniParams.store(iniFileOut, null);
                } finally {
                    iniFileOut.close();
                }

            } catch (IOException e) {
                throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_CONFIG_READ)), 
                                        MessageFormat.format("Unable to encode password in configuration file \"{0}\": {1}", new String[] {configFile.getAbsolutePath(), e.getMessage()}),
		                        EQRSConst.ERROR_CONFIG_READ);
            }
            setStatusCode(0);
            return (QrxsUtilities.formatStatusCode(0));
	
        }
	
	/*
	 * Add each file to upload as a part of the multipart request
	 */
	private void constructUploadBody(List<String> submissionFilenames, MultipartPostMethod postMethod) throws QRXSException, FileNotFoundException {
		
		Iterator filenameIter = submissionFilenames.iterator(); 
		while (filenameIter.hasNext()) {
	
			File file = new File((String)filenameIter.next());
			// Existence and readability are checked again at send time, because send can be called
			// directly with any list.
			if (file.exists() == false) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)),
	                                MessageFormat.format("The specified file for upload could not be found: {0}", new String[] {file.getName()}),
						        EQRSConst.ERROR_UPLOAD_FILE);
			} else if (file.canRead() == false) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)),
					        MessageFormat.format("The specified file for upload could not be opened: {0}", new String[] {file.getName()}),
								       EQRSConst.ERROR_UPLOAD_FILE);
			}
	
			// Only the base name is sent as the part's file name. Two paths with the same base
			// name reach the server under the same name.
			postMethod.addParameter("submitfile", file.getName(), file);
		}
	}
	
	/*
	 * Save each part of the multipart response body to the download directory
	 */
	private void parseFilesFromBody(Configuration configuration, List<String> responseFilenames, HttpMethod method, int outputFiles) throws QRXSException {
		// Parts of the response body are split at this byte sequence, so it has to match what the
		// server sends. If no part is found, nothing is saved, and the count check below throws
		// -54 whenever outputFiles is positive and the list started empty.
		byte[] boundary = "--DALVENOR987654321".getBytes();
		
		try {
			int fileStart;
			int fileEnd;
			MultipartStream filesStream = 
				new MultipartStream(method.getResponseBodyAsStream(), boundary);
		
			boolean moreParts = filesStream.skipPreamble();
			while (moreParts) {
				String header = filesStream.readHeaders();
								
				// The headers of each part carry the file name as filename="...".
				fileStart = header.indexOf("filename=\"");				
				fileStart = header.indexOf("\"", fileStart);
				fileStart++;
				fileEnd = header.indexOf("\"", fileStart);
				String filename = header.substring(fileStart, fileEnd);
		
				File outfile =
					new File(configuration.downloadDirectory + File.separator + filename);
				// The name comes from the server, so it is checked before anything is written or
				// listed. A name such as "../x" resolves outside DownloadDir and ends the download
				// with -54. Because the check comes first, deleteResponseFiles never gets a path
				// outside the directory.
				if (!isInsideDirectory(new File(configuration.downloadDirectory + File.separator), outfile)) {
					throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_FILE)),
							                MessageFormat.format("Invalid file name received from server: {0}", new String[] {filename}),
							                EQRSConst.ERROR_DOWNLOAD_FILE);
				}
				// The name is listed before the file is opened. A file that fails partway through
				// writing is then already in the list the callers clean up when the status is
				// nonzero.
				responseFilenames.add(filename);
				FileOutputStream fos = new FileOutputStream(outfile);
				try {
					filesStream.readBodyData(fos);
				} finally {
					fos.close();
				}
				
				moreParts = filesStream.readBoundary();
			}
		
			// The server announces the part count in the "outputfiles" header. A body with fewer
			// or more parts fails as a whole with -54.
			if (responseFilenames.size() != outputFiles) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_FILE)),
						                MessageFormat.format("Not all downloaded files were successfully received.  ({0} of {1} received)", new String[] {String.valueOf(responseFilenames.size()), String.valueOf(outputFiles)}),
								 EQRSConst.ERROR_DOWNLOAD_FILE);
			}
		} catch (FileNotFoundException e) { 
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_DIR)),
					                MessageFormat.format("Unable to store downloaded file.  Directory not found: {0}", new String[] {e.getMessage()}),
		                            EQRSConst.ERROR_DOWNLOAD_DIR);
		} catch (MultipartStream.MalformedStreamException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_FILE)),
					                MessageFormat.format("Unable to read response received from server: {0}", new String[] {e.getMessage()}),
                                    EQRSConst.ERROR_DOWNLOAD_FILE);
		} catch (IOException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_FILE)),
					                MessageFormat.format("Error while storing download file: {0}", new String[] {e.getMessage()}),
                                    EQRSConst.ERROR_DOWNLOAD_FILE);
		}
	}
	
	/*
	 * Checks that the given file resolves to a location directly or indirectly below the given directory
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		// A separator is appended so that a sibling with a shared prefix fails the check. With
		// base "/dl/", "/dl2/x" is rejected. Canonical paths resolve ".." and links first. A name
		// that resolves to the directory itself (for example an empty name, giving "/dl") does not
		// start with "/dl/" and is rejected too.
		return file.getCanonicalPath().startsWith(base);
	}
	
	private void setAuthentication(Configuration configuration, HttpMethod method) {
	
		// Credentials travel as request headers on every request. The password is the hashed value
		// from the configuration.
		method.setRequestHeader("dbid", configuration.dbID);
		method.setRequestHeader("userid", configuration.userID);
		method.setRequestHeader("password", configuration.password);
	}
	
	private void checkHTTPStatus (HttpMethod method) throws QRXSException {
		
		// Only HTTP 200 is accepted. Any other response fails with -40 before any QRXS header is
		// read.
		if (method.getStatusCode() != HttpStatus.SC_OK) {
			throw new QRXSException (StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
					MessageFormat.format("Server responded with an invalid HTTP status: {0} - {1}", new String[] {String.valueOf(method.getStatusCode()), method.getStatusText()}),
					EQRSConst.ERROR_OPEN_SOCKET);
		}
	}
	
	/*
	 * Tell the server which response files were downloaded
	 */
	private void returnReceipt(Configuration configuration, List<String> filenames) 
		throws QRXSException {
		
		HttpClient httpClient = new HttpClient();
		
		if (configuration.proxyHostName != null &&
		    configuration.proxyPort != null) {
			httpClient.getHostConfiguration().setProxy(configuration.proxyHostName, 
			                                           Integer.parseInt(configuration.proxyPort));
		}	
		
		PostMethod postMethod = new PostMethod(configuration.verifyURL);
		setAuthentication(configuration, postMethod);
		
		try {
			
			Iterator files = filenames.iterator();
			while (files.hasNext()) {
				// One "file" parameter is sent per downloaded name, in download order.
				postMethod.addParameter("file", (String) files.next());
			}
			
			
			httpClient.executeMethod(postMethod);
			// A separate HttpClient and request are used, because the caller's connection is
			// released only after this returns.
			checkHTTPStatus(postMethod);
			
			// A missing "status" header throws NullPointerException, which the catch below turns
			// into -1.
			int responseStatus = Integer.parseInt(postMethod.getResponseHeader("status").getValue());
			
			if (responseStatus != 0) {
				Header msgHdr = postMethod.getResponseHeader("statusMessage");
				String errorMsg = null;
				
				if (msgHdr != null) {
					errorMsg = msgHdr.getValue();
				} else {
					errorMsg = "Error code: " + postMethod.getResponseHeader("status").getValue() + " has occurred.";
				}
				throw new QRXSException(errorMsg,
						"Server failed to update the status of the downloaded files",EQRSConst.ERROR_SERVER_DB);
			}			
		} catch (QRXSException e) {
			throw e;
		} catch (HttpException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_OPEN_SOCKET)),
					MessageFormat.format("A problem occurred while connecting to the server: {0}",  new String[] {e.getMessage()}),
					                              EQRSConst.ERROR_OPEN_SOCKET);
		} catch (Exception e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_SERVER_UNSPECIFIED)),
					                              "Server failed to update the status of the downloaded files",EQRSConst.ERROR_SERVER_UNSPECIFIED);
		} finally {
			postMethod.releaseConnection();
		}
		
	}
	
	private void deleteResponseFiles(Configuration configuration, List<String> responseFilenames) {
		
		Iterator fileIter = responseFilenames.iterator();
		while (fileIter.hasNext()) {
			String filename = (String) fileIter.next();
			// Paths are built exactly as in parseFilesFromBody, so the names listed there map to
			// the same files.
			File file = new File(configuration.downloadDirectory + File.separator + filename);
		    
			// Verify that file still exists then delete
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/*
	 * Write the filenames received for processing to the specified
	 * download list, replacing its previous content.
	 */
	private void addToDownloadList(Configuration config, List<String> responseFilenames) 
	throws QRXSException {
		
		try {
			File downloadListFile = new File(config.downloadListFile);
			FileOutputStream fos = new FileOutputStream(downloadListFile);	    
			PrintStream ps = new PrintStream(fos);
			Iterator fileIter = responseFilenames.iterator();
			while (fileIter.hasNext()) {
				// One name per line, replacing the earlier content. An empty list leaves an empty
				// file.
				ps.println((String) fileIter.next());
			}
    		ps.close();
			fos.close();			
		} catch (IOException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_DOWNLOAD_LIST_FILE)),
			                        MessageFormat.format("Unable to write downloaded files list: {0}", new String[] {e.getMessage()}),
			                        EQRSConst.ERROR_DOWNLOAD_LIST_FILE);	
		}
	}

	
	/*
	 * lockProgram is a mechanism that guarantees that only a single
	 * occurrence of this program is running at any given time
	 */
	private File lockProgram() throws QRXSException {
		File prgmLockFile = null;
		
		// The lock lives in the working directory. If a run never reaches main's finally block,
		// the file stays behind, and every later run fails with -43 until it is removed.
		prgmLockFile = new File("qrxslock");
		if (prgmLockFile.isFile() == true) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_CLIENT_STARTUP)), 
					"QRXS program already running.  Two instances of the program can not be running at the same time", EQRSConst.ERROR_CLIENT_STARTUP);
		}
		
		// Create program lock file
		try {
			if (prgmLockFile.createNewFile() == false) {
				throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_CLIENT_STARTUP)), 
						"QRXS program already running.  Two instances of the program can not be running at the same time", EQRSConst.ERROR_CLIENT_STARTUP);
			}
		} catch (IOException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_GENERIC)), 
					MessageFormat.format("Unable to create lock file \"{0}\": {1}", new String[] {"qrxslock", e.getMessage()}),
					   EQRSConst.ERROR_GENERIC);
		}
		
		return prgmLockFile;
	}
	
	/*
	 * Verify that the upload file exists and contains valid filenames
	 */
	private List<String> verifyUploadFile(Configuration config) throws QRXSException {
		
		List fileNames = new ArrayList();
		String lineInput;
		
		if (config.uploadListFile == null) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)), 
					         MessageFormat.format("Configuration parameter \"{0}\" must be specified", new String[] {"UploadListFile"}),
					         EQRSConst.ERROR_UPLOAD_FILE);
		} 
		
		BufferedReader uploadFileReader;
		
		try {
			uploadFileReader = new BufferedReader(new FileReader(config.uploadListFile));
		} catch (FileNotFoundException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)), 
					                MessageFormat.format("Unable to open upload list file \"{0}\": {1}", new String[] {config.uploadListFile, e.getMessage()}),
					                EQRSConst.ERROR_UPLOAD_FILE);
		}
				
		try {
			while ((lineInput = uploadFileReader.readLine()) != null) {
			    File checkFile = new File(lineInput);
				// Each line is taken as one path. A blank line gives new File(""), which is not a
				// file, so it fails with -31. Duplicate lines are kept and uploaded twice.
				if (checkFile.isFile() == false) {
					throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)), 
			                        MessageFormat.format("The specified file for upload could not be found: {0}", new String[] {lineInput}),
					                        EQRSConst.ERROR_UPLOAD_FILE);
				}
				fileNames.add(lineInput);
			}
			uploadFileReader.close();
		} catch (IOException e) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_UPLOAD_FILE)), 
                                    MessageFormat.format("Unable to open upload list file \"{0}\": {1}", new String[] {config.uploadListFile, e.getMessage()}),
	                            EQRSConst.ERROR_UPLOAD_FILE);
		} finally {
			try {
				uploadFileReader.close();
			} catch (IOException e) {
			}
		}
		
		// An empty list file gives -4 instead of a request with no files.
		if (fileNames.isEmpty()) {
			throw new QRXSException(StatusCodeReference.getValue(String.valueOf(EQRSConst.ERROR_NO_FILENAMES)), 
			       "No files specified for upload",
			       EQRSConst.ERROR_NO_FILENAMES);
		}
		
		return fileNames;
	}

	/*
	 * Write the overall status and the status code to the status file
	 */
	private void writeStatus(int statusCode) {
		final String STATUS_FILE = "qrxsstat.dat";
		final String STATUS_CODE_LINE = "StatusCode=";
		final String OVERALL_STATUS_LINE = "Overall status        = ";
		final String DONE_STATUS = "Done", NOT_DONE_STATUS ="Not Done";
		PrintWriter statusWriter=null;

		try {
			statusWriter = new PrintWriter(new FileOutputStream(STATUS_FILE));
			// Zero and positive statuses count as "Done", and negative ones as "Not Done".
			statusWriter.println(OVERALL_STATUS_LINE + ((statusCode < 0) ? NOT_DONE_STATUS : DONE_STATUS));
			// print, not println, so the file ends without a line break after the code.
			statusWriter.print(STATUS_CODE_LINE + QrxsUtilities.formatStatusCode(statusCode));
			statusWriter.close();
		} catch (IOException e) {
			System.out.println(MessageFormat.format("Unable to write status to status file \"{0}\": {1}", new String[] {STATUS_FILE, e.getMessage()}));
		}
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	private void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	private int getStatusCode() {
		return statusCode;
	}

	private void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/*
	 * Validates Status Code
	 * 	
	 */
	private static boolean isValidStatus(String status){
		String tempStatus = "";
		char digit = 0;
		int i = 0;
		
		// Ignore the first character (-)
		tempStatus = status.substring(1);
		
		for (i=0; i<tempStatus.length(); i++){
			digit = tempStatus.charAt(i);
			
			if (Character.isDigit(digit) == false){
				return false;
			}
		} 
		return true;
	}
	
} /* class */
