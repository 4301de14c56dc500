/*
 * Process-wide static holder for the notice list; the test casts its items to NoticeBean.
 */
package od;

import java.util.List;

public class UserSession {
    public static List noticeList;
}
