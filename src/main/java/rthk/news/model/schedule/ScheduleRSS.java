/*
 * Maps an rss root whose program elements sit directly under it, without a wrapper element, into a
 * list of ScheduleProgram; other children are ignored.
 */
package rthk.news.model.schedule;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class ScheduleRSS {
    public List<ScheduleProgram> getProgram() {
        return program;
    }

    @Override
    public String toString() {
        return "ScheduleRSS{" +
                "program=" + program +
                '}';
    }

    @ElementList(inline = true, name = "program")
    private List<ScheduleProgram> program;
}
