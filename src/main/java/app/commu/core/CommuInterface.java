/*
 * A single callback, so any object can receive the messages a running job reports.
 */
package app.commu.core;

/**
 * Receives the ControlMessages a CommuManager reports while it runs a job (progress, start,
 * working, error, done). CommuController implements it.
 */
public interface CommuInterface {
    void onMessage(ControlMessage message);
}
