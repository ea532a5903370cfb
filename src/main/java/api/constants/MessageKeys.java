/*
 * Central string constants: event and broadcast names, the keys under which session and user data
 * are saved, share targets, and the privacy page URL that follows the server base. All fields
 * except privacyAgreementUrl are compile-time constants. Reading privacyAgreementUrl first loads
 * ApiUrls, whose setBaseUrl writes the field during that load, and the initializer then computes
 * the same value, so either class may load first.
 */
package api.constants;

/** Keys of the saved session and preferences, broadcast actions and event names. */
public class MessageKeys {
    public static final String EVENT_ADD_PLAN = "EVENT_ADD_PLAN";
    // The action MyIntentService rebroadcasts a push under (pushSuperplanMessage) and Home listens for
    public static final String PUSH_ACTION = "com.zensatra.superplan.pushSuperplanMessage";
    public static final String addPlanFromTab = "addPlanFromTab";
    public static final String clickPlanDetailPlanUnitItem = "clickPlanDetailPlanUnitItem";
    public static final String isLogining = "isLogining";
    public static final String loginMsg = "loginMsg";
    public static final String openPlanUnitDetail = "openPlanUnitDetail";
    public static final String planHomeShowCompletedPlan = "planHomeShowCompletedPlan";
    public static final String planMsg = "planMsg";
    /**
     * Same string as PUSH_ACTION, so a receiver registered with either constant gets the same
     * broadcasts.
     */
    public static final String pushSuperplanMessage = "com.zensatra.superplan.pushSuperplanMessage";
    public static final String shareWeixin = "shareWeixin";
    public static final String shareWeixinCircle = "shareWeixinCircle";
    public static final String userAccount = "userAccount";
    public static final String userFromDevice = "userFromDevice";
    public static final String userHeaderBanner = "userHeaderBanner";
    public static final String userIcon = "userIcon";
    public static final String userId = "userId";
    public static final String userLevel = "userLevel";
    public static final String userMaxim = "userMaxim";
    public static final String userName = "userName";
    public static final String userSmallIcon = "userSmallIcon";
    public static final String userToken = "userToken";
    // third-party keys: placeholders, as elsewhere in the code
    public static final String appKey = "YOUR_UMENG_APP_KEY";
    /**
     * Alias of appKey; both names yield one value.
     */
    public static final String UMENG_APP_KEY = appKey;
    /** Set by ApiUrls.setBaseUrl. */
    public static String privacyAgreementUrl = ApiUrls.baseUrl + "privacy.html";
}
