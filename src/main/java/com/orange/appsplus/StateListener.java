package com.orange.appsplus;

/**
 * Implemented by a listener in order to be told about each step performed by an {@link AppsPlus} instance.
 */
public interface StateListener extends ProgressListener {

    /**
     * Tells when a new step started and displays a message.
     * @param step the state code of the new step started.
     * @param message associated to the step tells for display.
     */
    void onStartTask(final int step, final String message);

    /**
     * Tells when finished a task from the instance.
     * @param status the status of the last step.
     * @param message string resource identifier of the message associated to the result.
     */
    void onTaskResult(final int status, final int message);

    /**
     * Tells which external application to launch, according to the {@code EXTERNAL_APP_*} codes of
     * {@link AppsPlusStates}.
     * @param externalApp external application code.
     * @param url the url to open, if any.
     */
    void onExternalLaunch(final int externalApp, String url);
}
