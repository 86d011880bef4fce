/*
 * Selects where the backup zip is written and what then happens to it.
 */
package com.zenvetec.jetscan;

enum BackupMode {
    BACKUP_STORE,
    BACKUP_STORE_SEND,
    BACKUP_DROPBOX
}
