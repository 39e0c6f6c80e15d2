/*
 * Mutable holder for a media URI string, null until assigned.
 */
package app.model;

public class MediaSource {
    public String uri = null;

    public MediaSource() {
    }
}
