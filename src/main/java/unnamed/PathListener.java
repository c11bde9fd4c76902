/*
 * Receives the full path chosen in FileBrowser, or null from Back at the top.
 */
package unnamed;

public interface PathListener {

    public void onPathSelected(String path);

}
