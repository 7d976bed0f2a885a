/*
 * Holds the program's shared constants: command-line option words and argument positions, default
 * server endpoints, configuration keys and default values, HTTP field and header names, negative
 * exit codes, and message texts, many with {0}-style placeholders.
 */
package com.torverio.dalvenor;

public class EQRSConst {

	// command line arguments
	
	public static final String SEND_ARGS = "send";
	/**
	 * The option words send, receive and encode are the same choices listed in MSG_USAGE, so
	 * renaming one leaves that usage text out of step unless it is edited too.
	 */
	public static final String RECEIVE_ARGS = "receive";
	public static final String ENCODE_ARGS = "encode";
	/**
	 * Index 0 of the argument array holds the option word; index 1 is where the encode form in
	 * MSG_USAGE puts the password, e.g. args {"encode", "secret"}.
	 */
	public static final int ARG_OPTION_POS = 0;
	public static final int ARG_PASSWORD_POS = 1;
	
	/**
	 * All three default endpoints share one host and differ only in the servlet path, so a host
	 * change has to be made in each of them.
	 */
	public static final String INPUT_URL =        "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLInputServlet";
	
	public static final String OUTPUT_URL =       "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLOutputServlet";
	
	public static final String VERIFICATION_URL = "https://www.npdb-hipdb.hrsa.gov/qrxs/servlet/XMLResponseVerificationServlet";
	
	// default configuration file
	public static final String CONFIG_FILE = "qrxs.properties";

	// configuration parameters
	
	public static final String PASSWORD_PARAM = "Password";
	/**
	 * These mixed-case configuration keys are different strings from the lower-case HTTP field
	 * names further down, such as dbid and userid, so one set cannot stand in for the other.
	 */
	public static final String DBID_PARAM = "DBID";
	public static final String USERID_PARAM = "UserID";
	
	public static final String DOWNLOAD_DIR_PARAM = "DownloadDir";
	
	public static final String INPUT_URL_PARAM = "InputURL";
	public static final String OUTPUT_URL_PARAM = "OutputURL";
	public static final String VERIFICATION_URL_PARAM = "VerificationURL";
	
	public static final String DOWNLOAD_LIST_PARAM = "DownloadListFile";
	
	public static final String PROXY_HOST_NAME_PARAM = "ProxyHostName";
	public static final String PROXY_PORT_PARAM = "ProxyPort";
	
	public static final String LOG_LEVEL_PARAM = "LogLevel";
	/**
	 * The default is the lower-case word error, which is a value for the LogLevel key rather than
	 * a key itself.
	 */
	public static final String DEFAULT_LOG_LEVEL = "error";
	
	/**
	 * Each default file name pairs with a key of the same kind: download.lst with
	 * DownloadListFile, upload.lst with UploadListFile, qrxs.log with LogFile.
	 */
	public static final String DOWNLOAD_LIST_FILE_DEFVAL = "download.lst";
	public static final String UPLOAD_LIST_PARAM = "UploadListFile";
	public static final String UPLOAD_LIST_FILE_DEFVAL = "upload.lst";
	public static final String LOG_FILE_PARAM = "LogFile";
	public static final String LOG_FILE_DEFVAL = "qrxs.log";

	// HTTP POST parameter names
	
	public static final String SUBMIT_FILE_HEADER = "submitfile";
	public static final String PASSWORD_HEADER = "password";
	public static final String DBID_HEADER = "dbid";

	public static final String USERID_HEADER = "userid";
	/**
	 * status and statusMessage are camel-cased, unlike the neighbouring all-lower-case field
	 * names, so they cannot be derived from that pattern.
	 */
	public static final String STATUS_HEADER = "status";
	public static final String STATUS_MESSAGE_HEADER = "statusMessage";

	// HTTP response header names
	public static final String FILES_HEADER = "files";
	/**
	 * file is a prefix of files and a suffix of errorfile, so any matching against these names has
	 * to compare whole strings rather than use startsWith or contains.
	 */
	public static final String FILE_HEADER = "file";

	public static final String ERRORFILE_HEADER = "errorfile";
	public static final String ERRORFILE_MESSAGE_HEADER = "errorfileMessage";
	/**
	 * The two delimiters differ; the pipe is a regular-expression metacharacter, so String.split
	 * needs it escaped as \\| or passed through Pattern.quote, while the colon can be used as is.
	 */
	public static final String ERRORFILE_DELIMITER = ":";
	public static final String ERROR_MESSAGE_DELIMITER = "|";
	
	public static final String OUTPUT_FILES_HEADER = "outputfiles";
	public static final String REPORTS_PROCESSED_HEADER = "reportsprocessed";
	public static final String MAXSIZE_HEADER = "maxsize";

	// misc constants
	
	public static final String PRGM_LOCK_FILE = "qrxslock";
	
	/**
	 * The value ends in boundary= and is only a complete content type once a boundary string is
	 * appended directly after it.
	 */
	public static final String MULTI_PART_MIXED = "multipart-mixed; boundary=";
	public static final String BOUNDARY_MARK = "--DALVENOR987654321";
	
	// HTTP response statuses
	
	public static final int HTTP_OK = 200;
	
	// exit codes
	
	public static final int OK = 0;
	
	/**
	 * Exit codes are negative, and QrxsUtilities.formatStatusCode drops the sign and keeps two
	 * digits, so -2 shows as C02 and -64 as C64; a code of -100 would show as C00, the same label
	 * as OK.
	 */
	public static final int ERROR_SERVER_UNSPECIFIED = -1;
	public static final int ERROR_AUTHENTICATION_FAILED = -2;
	public static final int ERROR_PASSWORD_EXPIRED = -3;
	public static final int ERROR_NO_FILENAMES = -4;
	public static final int ERROR_INVALID_NUMFILES = -5;
	public static final int ERROR_INVALID_REQUEST = -6;
	public static final int ERROR_DBID_INACTIVE = -7;
	public static final int ERROR_MAX_INPUT_SIZE = -8;
	public static final int ERROR_ALL_INPUT_FILES_INVALID = -9;
	public static final int ERROR_IO_OUTPUT_SERVER = -10; 
	public static final int ERROR_SERVER_DB = -12;
	public static final int ERROR_PARTIAL_SUCCESS = -13;
	public static final int ERROR_RENEW_REGISTRATION_POST_1921 = -16;
	public static final int ERROR_RENEW_REGISTRATION_NON_ADMIN_POST_1921 = -17;
	
	/**
	 * Labels come from the absolute value alone, so a new constant must not reuse a magnitude
	 * already taken; adding a second -12, for example, would print C12 for two different failures.
	 */
	public static final int ERROR_GENERIC = -21;
	public static final int ERROR_USAGE = -22;
	public static final int ERROR_CONFIG_READ = -23;
	public static final int ERROR_LOGFILE = -24;
	public static final int ERROR_VERIFY_CONFIG = -30;
	public static final int ERROR_UPLOAD_FILE = -31;
	public static final int ERROR_DOWNLOAD_DIR = -32;
	public static final int ERROR_OPEN_SOCKET = -40;
	public static final int ERROR_CLIENT_STARTUP = -43;
	public static final int ERROR_DOWNLOAD_FILE = -54;
	public static final int ERROR_DOWNLOAD_LIST_FILE = -56;

	/**
	 * These follow the same labelling: -57, -58 and -59 show as C57, C58 and C59, and -60 below as
	 * C60.
	 */
	public static final int ERROR_PASSWORD_PAST_GRACE = -57;
	public static final int ERROR_ACCOUNT_LOCKED_OUT = -58;
	public static final int ERROR_EXCEEDED_INVALID_LOGIN_LIMIT = -59;

	public static final int ERROR_PASSWORD_MUST_CHANGE = -60;

	public static final int ERROR_UPLOADED_MORE_THAN_ONE_PASSWORD_CHANGE = -64;
	
	//String parameters separator
	public static final String PARAM_SEPARATOR = "&";
	//max alowed user name size
	public static final int USERNAME_MAX_LENGTH = 50;
	//end of stream
	public static final int END_OF_STREAM = -1;
	//the invalid dbid error code read from server response
	public static final String INVALID_DBID_ERROR = "07";
	//the invalid file error code read from server response
	public static final String INVALID_FILE_ERROR = "03";
	//the invalid entity agent relation error code read from server response
	public static final String INVALID_ENTITY_AGENT_RELATION_ERROR = "13";
	//administrative users cannot submit transactions
	public static final String ADMIN_CANT_SUBMIT_TRANS = "RJ";
	//the agent is not authorized to submit the transaction
	public static final String AGENT_NOT_AUTHORIZED =  "AF";
	//the dbid is inactive
	public static final String INACTIVE_ENTITY_DBID = "71";
	// the maximum allowed file upload size key
	public static final String EQRS_MAX_SIZE="EQRS_MAX_SIZE";
	// content length header
	public static final String CONTENT_LENGTH = "CONTENT-LENGTH";
	//io operations buffer size
	public static final int IO_BUFFER_SIZE = 1024;
	// the empty string 
	public static final String EMPTY_STR = "";
	// the empty character
	public static final char EMPTY_CHAR = '\0';

	
	

	// agent keyword
	public static final String KEY_WORD = "KEY_WORD_PLACEHOLDER";

	// exit code error messages
	
	public static final String MSG_1 = "Error on NPDB-HIPDB server, reattempt transfer";
	/**
	 * MSG_2 names DBID, UserID and Password by the same spelling as the configuration keys above,
	 * so renaming those keys leaves this text stale.
	 */
	public static final String MSG_2 = "Authentication failed; invalid DBID, UserID, or Password";
	public static final String MSG_4 = "No filenames specified for upload";
	public static final String MSG_5 = "Error sending files to server, reattempt transfer";
	public static final String MSG_12 = "Database error on NPDB-HIPDB server, reattempt transfer";
	public static final String MSG_13 = "Not all of the files were processed successfully";
	public static final String MSG_21 = "Client error, refer to log file for more information";
	public static final String MSG_22 = "Usage error, check command-line parameter";
	/**
	 * MSG_23 spells out qrxs.properties literally instead of using CONFIG_FILE, so changing
	 * CONFIG_FILE does not change this message, and MSG_30 and MSG_31 repeat names the same way.
	 */
	public static final String MSG_23 = "Error in reading Initialization file qrxs.properties, check that qrxs.properties file is in working directory";
	public static final String MSG_24 = "Unable to open program log file, check that disk space is available";
	public static final String MSG_30 = "Error validating property in qrxs.properties, a property is missing or value is invalid";
	public static final String MSG_31 = "Error validating UploadListFile, upload file missing or a file listed in the upload file does not exist";
	public static final String MSG_32 = "Error validating DownloadDir, directory does not exist";
	/**
	 * Like the other fixed texts here, MSG_40 has no placeholders and reads the same whatever went
	 * wrong, so details have to travel in a separate message.
	 */
	public static final String MSG_40 = "Error opening connection to NPDB-HIPDB server, check Internet connection and reattempt transfer";
	public static final String MSG_43 = "Error during client startup"; 
	public static final String MSG_54 = "Error downloading response files, reattempt transfer";
	public static final String MSG_56 = "Error getting the list of response files downloaded";
	
	/**
	 * When these patterns are formatted with MessageFormat, {0} and {1} are filled in argument
	 * order, and a single quote would start a quoted section, so any apostrophe added to a pattern
	 * must be doubled.
	 */
	public static final String MSG_CONFIG_FILE_ERROR = "Unable to get properties from configuration file \"{0}\": {1}";
	public static final String MSG_CONFIG_PARAM_ERROR = "Configuration parameter \"{0}\" must be specified";
	/**
	 * MSG_UNINIT_PARAM_ERROR and MSG_NO_CONFIG_ERROR carry no placeholders, so formatting them
	 * with arguments leaves the text unchanged.
	 */
	public static final String MSG_UNINIT_PARAM_ERROR = "Parameters not initialized";
	public static final String MSG_NO_CONFIG_ERROR = "Configuration not provided";
	public static final String MSG_NO_FILES_ERROR = "No files specified for upload";
	public static final String MSG_SERVER_MISSING_DATA_ERROR = "The server did not respond with all required data";
	/**
	 * With arguments 3 and 5 this reads "(3 of 5 received)"; the first argument is the count
	 * received and the second the count sent.
	 */
	public static final String MSG_SERVER_MISSING_FILES_ERROR = "Not all files sent were received by the server. ({0} of {1} received)";
	/**
	 * MessageFormat groups numeric arguments by locale, so a limit of 1048576 passed as a number
	 * prints as 1,048,576 in an English locale, while a string argument is printed as given.
	 */
	public static final String MSG_SIZE_EXCEEDED_ERROR = "Maximum upload size exceeded.  Limit is {0} bytes";
	public static final String MSG_CONNECTION_ERROR = "A problem occurred while connecting to the server: {0}";
	public static final String MSG_GENERIC_ERROR = "An unspecified problem occurred: {0}";
	public static final String MSG_PASSWORD_ENCODE_ERROR = "Unable to encode password in configuration file \"{0}\": {1}";
	public static final String MSG_UPLOAD_FILE_NOT_FOUND_ERROR = "The specified file for upload could not be found: {0}";
	public static final String MSG_UPLOAD_FILE_OPEN_ERROR = "The specified file for upload could not be opened: {0}";
	/**
	 * Same two-number layout as MSG_SERVER_MISSING_FILES_ERROR, e.g. 2 and 4 give "(2 of 4
	 * received)", but counting downloaded files rather than uploaded ones.
	 */
	public static final String MSG_INCOMPLETE_DOWNLOAD_ERROR = "Not all downloaded files were successfully received.  ({0} of {1} received)";
	public static final String MSG_DOWNLOAD_DIR_ERROR = "Unable to store downloaded file.  Directory not found: {0}";
	public static final String MSG_RESPONSE_READ_ERROR = "Unable to read response received from server: {0}";
	public static final String MSG_DOWNLOAD_WRITE_ERROR = "Error while storing download file: {0}";
	/**
	 * Takes two arguments, e.g. 500 and Internal Server Error give "invalid HTTP status: 500 -
	 * Internal Server Error"; a value of HTTP_OK would not normally be reported this way.
	 */
	public static final String MSG_HTTP_ERROR = "Server responded with an invalid HTTP status: {0} - {1}";
	public static final String MSG_UPDATE_STATUS_ERROR = "Server failed to update the status of the downloaded files";
	
	/**
	 * The bracketed choices must stay in step with SEND_ARGS, RECEIVE_ARGS and ENCODE_ARGS, and
	 * the password shown after encode matches ARG_PASSWORD_POS.
	 */
	public static final String MSG_USAGE = "Usage: java QRXS [send | receive | encode <Password>] ";
	public static final String MSG_USAGE_ERROR = "Invalid usage specified";
	/**
	 * The file name in {0} is wrapped in literal double quotes, which MessageFormat leaves alone,
	 * unlike single quotes; {1} holds the reason in parentheses.
	 */
	public static final String MSG_REJECTED_FILE_ERROR = "File \"{0}\" was rejected for processing ({1})";
	public static final String MSG_REJECTED_FILES_ERROR = "{0} file(s) had errors (not processed)";
	public static final String MSG_RECEIVED_RESPONSE = "Received {0} response(s)";
	public static final String MSG_DOWNLOAD_LIST_ERROR = "Unable to write downloaded files list: {0}";
	public static final String MSG_INSTANCES_ERROR = "QRXS program already running.  Two instances of the program can not be running at the same time";
	/**
	 * The lock file name in {0} and the cause in {1} are both quoted in the output only for {0},
	 * e.g. "qrxslock" followed by the cause text.
	 */
	public static final String MSG_LOCK_FILE_ERROR = "Unable to create lock file \"{0}\": {1}";
	public static final String MSG_UPLOAD_LIST_ERROR = "Unable to open upload list file \"{0}\": {1}";
	public static final String MSG_STATUS_FILE_ERROR = "Unable to write status to status file \"{0}\": {1}";

	/**
	 * Unlike MSG_24, this log file message takes the underlying detail in {0}.
	 */
	public static final String MSG_LOGFILE_ERROR = "Error opening log file: {0}";
	
	//administrator user name
	public static final String ADMIN_USER = "administrator";
	//UTF-8 encoding type key.
	public static final String UTF_8 = "UTF-8";
	
}
