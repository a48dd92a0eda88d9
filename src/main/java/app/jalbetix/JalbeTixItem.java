/*
 * Plain data holder for one entry: string fields default to empty, and toString prints them with
 * the audio list's size.
 */
package app.jalbetix;

import java.util.ArrayList;
import java.util.List;

public class JalbeTixItem
{
    public String type="";
    public String text="";
    public String url="";
    public String key="";
    public String guideId="";
    public String image="";
    public List audioList = new ArrayList();

    public String toString()
    {
        return "JalbeTixItem [type=" + type + ", text=" + text + ", URL=" + url + ", key=" + key + ", guide_id=" + guideId + ", image=" + image + " , audioList.size=" + audioList.size() + " ]";
    }
}
