package com.orange.appsplus;

/**
 * Constant definitions for {@link AppsPlus} instance states, listener result status and progress steps.
 *
 */
public final class AppsPlusStates {

    /**
     * This class holds constants only and is never instantiated. A status code combines a class
     * bit with a step bit: 0x010000 marks a warning, 0x020000 marks an error, and neither bit
     * means success. The step bits match the PB_* values, so STATUS_ERROR_PARSING is 0x020000 | 4
     * = 0x020004, and its low bits equal PB_PARSING. STATUS_OK_NOT_MODIFIED is 0x1000 with no
     * class bit, so it counts as success. STATUS_ERROR_UNKNOWN has the same value as STATUS_ERROR,
     * so both cannot be case labels in one switch. The EXTERNAL_APP_* codes are plain sequential
     * values 0 to 5 compared by equality, with -1 for undefined. They overlap the STATE_* values,
     * so the kind of code has to be known from context.
     */
    private AppsPlusStates() {
    }

    /**
     * Status value meaning no error occurred.
     */
    public static final int STATUS_OK = 0 | 0;

    /**
     * Status value meaning no error occurred and the content was not modified.
     */
    public static final int STATUS_OK_NOT_MODIFIED = STATUS_OK | 0x1000;

    /**
     * Define flag mask which is used to detect warning status.
     */
    public static final int STATUS_WARNING_FLAG = 0x010000;

    /**
     * Warning status for download steps.
     */
    public static final int STATUS_WARNING_DOWNLOAD = STATUS_WARNING_FLAG | 1;

    /**
     * Warning status for write_file steps.
     */
    public static final int STATUS_WARNING_WRITE_FILE = STATUS_WARNING_FLAG | 0x100;

    /**
     * Warning status for Parsing steps.
     */
    public static final int STATUS_WARNING_PARSING = STATUS_WARNING_FLAG | 4;

    /**
     * Warning status for Display steps.
     */
    public static final int STATUS_WARNING_DISPLAY = STATUS_WARNING_FLAG | 8;

    /**
     * Warning status for not modified content.
     */
    public static final int STATUS_WARNING_NOT_MODIFIED = STATUS_WARNING_FLAG | 0x1000;

    /**
     * Define flag mask which is used to detect error states.
     */
    public static final int STATUS_ERROR_FLAG = 0x020000;

    /**
     * Generical state when an error is caught but not define yet.
     */
    public static final int STATUS_ERROR = STATUS_ERROR_FLAG | 0x000;

    /**
     * Generical state for unknow case.
     */
    public static final int STATUS_ERROR_UNKNOWN = STATUS_ERROR;

    /**
     * Error status when the current task was cancelled.
     */
    public static final int STATUS_ERROR_CANCELLED = STATUS_ERROR | 0x0200;

    /**
     * Error status for download step.
     */
    public static final int STATUS_ERROR_DOWNLOAD = STATUS_ERROR | 1;

    /**
     * Error status for catalog download step.
     */
    public static final int STATUS_ERROR_NO_CATALOG = STATUS_ERROR | 2;

    /**
     * Error status for parsing step.
     */
    public static final int STATUS_ERROR_PARSING = STATUS_ERROR | 4;

    /**
     * Error status for internal display error.
     */
    public static final int STATUS_ERROR_DISPLAY = STATUS_ERROR | 8;

    /**
     * Error symbolize one task is already launched and cannot be handled again.
     */
    public static final int STATUS_ERROR_BUSY = STATUS_ERROR | 0x400;

    /**
     * Error symbolize one page does not exist on the webservice.
     */
    public static final int STATUS_ERROR_PAGE_NOT_FOUND = STATUS_ERROR | 0x800;

    // /////// External application states /////
    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_CATALOG = 0;

    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_PHONE = 1;

    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_SMS = 2;

    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_HTTP_BROWSER = 3;

    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_APPSTORE = 4;

    /**
     * External application state mask.
     */
    public static final int EXTERNAL_APP_USSD = 5;

    /**
     * Flag when an external application state is unknow.
     */
    public static final int EXTERNAL_APP_UNDEFINED = -1;

    // /////// AppsPlus instance progress states //////
    /**
     * Contains value internally processed for define idle state used by callbacks.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Each STATE_* step has a matching *_MSG string resource id. These ids stay package-private
     * and reach callers only through getMessage.
     */
    static final int STATE_IDLE_MSG = R.string.appsplus_step_idle;

    /**
     * Contains value internally processed for define show init progress state.
     */
    public static final int STATE_INIT_CATALOG = 1;

    static final int STATE_INIT_MSG = R.string.appsplus_step_init;

    /**
     * Contains value internally processed for define download progress state.
     */
    public static final int STATE_DOWNLOAD = 2;

    static final int STATE_DOWNLOAD_MSG = R.string.appsplus_step_download;

    /**
     * Contains value internally processed for define reading file progress state.
     */
    public static final int STATE_READ_FILE = 3;

    static final int STATE_READ_FILE_MSG = R.string.appsplus_step_read_file;

    /**
     * Contains value internally processed for define writing file progress state.
     */
    public static final int STATE_WRITE_FILE = 4;

    static final int STATE_WRITE_FILE_MSG = R.string.appsplus_step_write_file;

    /**
     * Contains value internally processed for define parsing file progress state.
     */
    public static final int STATE_PARSING = 5;

    static final int STATE_PARSING_MSG = R.string.appsplus_step_parsing;

    /**
     * Contains value internally processed for define display page loading progress state.
     */
    public static final int STATE_LOAD_PAGE = 6;

    static final int STATE_LOAD_PAGE_MSG = R.string.appsplus_step_load_page;

    /**
     * Contains value internally processed for define display supplementary catalog loading progress state.
     */
    public static final int STATE_LOAD_CATALOG_SUPP = 7;

    static final int STATE_LOAD_CATALOG_SUPP_MSG = R.string.appsplus_step_load_catalog_supp;

    /**
     * Contains value internally processed for define Orange update progress state.
     */
    public static final int STATE_ORANGE_UPDATE_RUNNING = 8;

    static final int STATE_ORANGE_UPDATE_RUNNING_MSG = R.string.appsplus_step_orange_update;

    /**
     * Contains value internally process for define progress steps for any sending messages.
     */
    public static final int STATE_SMS_SENDING = 9;

    static final int STATE_SMS_SENDING_MSG = R.string.appsplus_step_sms_sending;

    /**
     * Progress state for download.
     */
    public static final int PB_DOWNLOAD = 0x01 | 0x00;

    /**
     * Progress state for supplementary catalog.
     */
    public static final int PB_CATALOG = 0x00 | 0x02;

    /**
     * Progress state for parsing.
     */
    public static final int PB_PARSING = 0x00 | 0x04;

    /**
     * Progress state for Display.
     */
    public static final int PB_DISPLAY = 0x00 | 0x08;

    /**
     * Progress state for storage.
     */
    public static final int PB_STORAGE = 0x00 | 0x0100;

    /**
     * Progress state for any abort.
     */
    public static final int PB_ABORT = 0x00 | 0x0200;

    /**
     * Progress state for any busy.
     */
    public static final int PB_BUSY = 0x00 | 0x0400;

    /**
     * Progress state for any page not found.
     */
    public static final int PB_PAGE_NOT_FOUND = 0x00 | 0x0800;
    
    /**
     * Progress status for catalog not modified
     */
    public static final int INFO_NOT_MODIFIED = 0x00 | 0x1000;
    
    /**
     * Return the message according to the step defined.
     * 
     * @param pCode the code currently processed.
     * @return String resources identifier.
     */
    public static int getMessage(final int pCode) {
        int message;
        // Maps a step code from 0 to 9 to its string resource id, and the caller turns that id
        // into text.
        switch (pCode) {
        case STATE_IDLE:
            message = STATE_IDLE_MSG;
            break;
        case STATE_INIT_CATALOG:
            message = STATE_INIT_MSG;
            break;
        case STATE_DOWNLOAD:
            message = STATE_DOWNLOAD_MSG;
            break;
        case STATE_READ_FILE:
            message = STATE_READ_FILE_MSG;
            break;
        case STATE_WRITE_FILE:
            message = STATE_WRITE_FILE_MSG;
            break;
        case STATE_PARSING:
            message = STATE_PARSING_MSG;
            break;
        case STATE_LOAD_PAGE:
            message = STATE_LOAD_PAGE_MSG;
            break;
        case STATE_LOAD_CATALOG_SUPP:
            message = STATE_LOAD_CATALOG_SUPP_MSG;
            break;
        case STATE_ORANGE_UPDATE_RUNNING:
            message = STATE_ORANGE_UPDATE_RUNNING_MSG;
            break;
        case STATE_SMS_SENDING:
            message = STATE_SMS_SENDING_MSG;
            break;
        default:
            // Any other code falls back to the generic error message, including negative values
            // and status codes such as 0x020004.
            message = STATE_ERROR_MSG;
        }
        return message;
    }

    /**
     * This is declared after getMessage, which is allowed because a method body may read a static
     * final field regardless of its position in the class.
     */
    static final int STATE_ERROR_MSG = R.string.appsplus_step_error;
}
