package app.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Play-queue sources listed together: the Douban channels the device keeps in its online queue, or
 * the channels of one group name among them.
 */
public class SourceGroup {
    public List items = new ArrayList();
}
