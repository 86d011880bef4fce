package com.zenvetec.jetscan;

/**
 * Internal error codes
 * 
 */
enum ErrorCode {
	
	ERROR_OK,
	ERROR_FOLDERS,
	ERROR_FILE,
	ERROR_MEMORY,
	ERROR_LANG;
	
}
