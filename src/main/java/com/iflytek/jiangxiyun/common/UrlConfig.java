/*
 * Holds the server endpoint addresses as string constants, most of them built by appending a path
 * to BaseUrl. Each one is a compile-time constant, so its value is inlined into the classes that
 * read it, and changing it means recompiling them too. Callers hand these addresses to the HTTP
 * client, which adds its own request parameters. Several addresses already carry fixed query
 * values: the login address ends in a question mark, and the comment-list ones fix the table or
 * app. A few spell out the full host instead of using BaseUrl, so changing BaseUrl does not move
 * them.
 */
package com.iflytek.jiangxiyun.common;

public class UrlConfig {

    /**
     * Must keep the trailing slash, because every path below is appended to it with no separator
     * of its own.
     */
    public static final String BaseUrl = "http://www.edu-portal.example/";
    /**
     * The module, controller and action are fixed as query values in the address; parameters added
     * by the caller come after them.
     */
    public static final String TEACHING_NOTIFICATION_URL = BaseUrl + "track/index.php?m=Home&c=ResourceRadar&a=topList";
    /**
     * The search type and region filter are fixed inside the address, so a request through this
     * constant cannot choose another region.
     */
    public static final String DEVICE_USAGE_URL = BaseUrl + "Admin.RRTTrack/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省";
    public static final String SPACE_ESTABLISH_URL = BaseUrl + "Admin.RRTTrack/index.php?m=Home&c=Space&a=getMTeacher"; //空间建设
    public static final String RESOURCE_USAGE_URL = BaseUrl + "Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getDownCountInArea";  //使用情况
    public static final String RESOURCE_CONTRIBUTION_URL = BaseUrl + "Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getUGCCityData";  //资源贡献

    // 网站登陆地址
    public static final String loginUIL = BaseUrl + "EduSNS/login?";
    //修改绑定手机号，登陆密码
    public static final String MODIFY_PASSWORD = BaseUrl + "EduSNS/doModifyPassword";
    //获取app列表
    public static final String GET_APP = BaseUrl + "EduSNS/getAppList";
    //上传用户头像
    public static final String UPLOAD_HEAD = BaseUrl + "EduSNS/doSaveAvatar";
    //修改个人信息
    public static final String MODIFY_INFO = BaseUrl + "EduSNS/doSaveProfile";
    // feed信息
    public static final String GET_SELF_FEED_URL = BaseUrl + "EduSNS/getSelfFeedList";
    //获取自己的个人主页信息
    public static final String GET_USER_INFO_URL = BaseUrl + "EduSNS/getUserInfo";
    //获取团队成员个人主页信息
    public static final String GET_USER_BASE_INFO_URL = BaseUrl + "EduSNS/getUserInfoForIm";
    // 关注
    public static final String D0_FOLLOW_URL = BaseUrl + "EduSNS/doFollow";
    // 取消关注
    public static final String UN_FOLLOW_URL = BaseUrl + "EduSNS/unFollow";
    // 获取粉丝列表
    public static final String GET_FOLLOWER_LIST_URL = BaseUrl + "EduSNS/getFollower";
    // 获取关注列表
    public static final String GET_FOLLOWING_LIST_URL = BaseUrl + "EduSNS/getMyFollowing";
    // 获取 feed动态
    public static final String GET_USER_FEED_URL = BaseUrl + "EduSNS/getFeedList";
    //个人主页我的博客下的博客Url
    public static final String GET_PERSION_ARTICLE_URL = BaseUrl + "EduSNS/getUserBlogs";
    //个人主页我的博客下的微动态Url
    public static final String GET_PERSION_FEEDS_URL = BaseUrl + "EduSNS/getUserFeeds";
    //个人主页下的相册Url
    public static final String GET_PERSION_PHOTO_URL = BaseUrl + "EduSNS/getUserPhotos";
    //获取我的分享资源
    public static final String GET_PERSION_RES_URL = BaseUrl + "EduSNS/getUserShareListByLoginName";
    //获取我的资源详情
    public static final String GET_PERSION_RES_DETAIL_URL = BaseUrl + "pan/getFileByUidAndFid";
    // 添加feed动态
    public static final String ADD_DYNAMIC = BaseUrl + "EduSNS/sendFeed";
    // 添加动态图片
    public static final String ADD_DYNAMIC_PIC = BaseUrl + "EduSNS/save";
    // 分享动态
    public static final String SHARE_DYNAMIC = BaseUrl + "EduSNS/shareFeed";
    // 动态点赞
    public static final String DYNAMIC_LIKE = BaseUrl + "EduSNS/addDigg";
    // 动态评论列表
    public static final String GET_DYNAMIC_COMMENT = BaseUrl + "EduSNS/getCommentList?app=public&table=feed";
    // 新文章评论列表
    public static final String GET_ARTICLE_COMMENT = BaseUrl + "EduSNS/getCommentList?table=blog";
    // 获取新闻列表
    public static final String NEWS_GET_LIST = "http://www.edu-portal.example/EResourceCloud/getNews";
    // 新闻详情
    public static final String NEWS_DETAIL = "http://www.edu-portal.example/EResourceCloud/getNewsById";
    // 新闻图片
    public static final String NEWS_IMG = "http://www.edu-portal.example/EResourceCloud/getNewsImage";
    // 图片评论列表
    public static final String GET_PHOTO_COMMENT = BaseUrl + "EduSNS/getCommentList?table=photo";
    // 动态评论
    public static final String DYNAMIC_ADD_COMMENT = BaseUrl + "EduSNS/addComment?clientType=2";
    //获取教师拥有的所有年级科目列表
    public static final String SUBJECT_GRADE = BaseUrl + "EduSNS/getGradeSubjectList";

    //获取年级树结构
    public static final String GET_RESOURCES_GRADELIST = BaseUrl + "resorceCenter/getGradeTreeList";
    //获取资源目录
    public static final String GET_RESOURCES_CATALOG = BaseUrl + "resorceCenter/initNavs";
    //获取资源中心资源
    public static final String GET_RESOURCE_COUNT = BaseUrl + "resorceCenter/getResourceCount";
    /**
     * Condition search. The next constant points to the same keyword-search path as
     * GET_RESOURCES_BY_KEYWORDS, so both reach one endpoint.
     */
    public static final String GET_RESOURCE_LIST = BaseUrl + "resorceCenter/searchByCondition";
    public static final String GET_RESOURCE_LIST_NEW = BaseUrl + "resorceCenter/keySearch";

    /**
     * Shared network-disk listing; it sits under the same pan path prefix as the disk operations
     * below.
     */
    public static final String GET_SHARE_NET_DISK_LIST = BaseUrl + "pan/getSharedDisksByUid";

    /**
     * Preview and comment endpoints of the resource centre; the path segment is written as it
     * stands and has to match the server's exactly.
     */
    public static final String GET_RESOURCE_DETAIL = BaseUrl + "resorceCenter/preview";
    public static final String GET_RESOURCE_COMMENT = BaseUrl + "resorceCenter/getComment";

    /**
     * Rating, collecting, commenting and preview-loading actions on a resource; all four share the
     * resource-centre path prefix with the constants above.
     */
    public static final String RESOURCE_RATING = BaseUrl + "resorceCenter/addScore";
    public static final String RESOURCE_COLLECT = BaseUrl + "resorceCenter/collect";
    public static final String RESOURCE_COMMENT = BaseUrl + "resorceCenter/comment";
    public static final String RESOURCE_PREVIEW_URL = BaseUrl + "resorceCenter/previewing";

    /**
     * 资源中心按关键字搜索接口
     */
    public static final String GET_RESOURCES_BY_KEYWORDS = BaseUrl + "resorceCenter/keySearch";
    /**
     * 网络盘搜索接口
     */
    public static final String SEARCH_FILE = BaseUrl + "pan/search";
    /**
     * 创建文件夹
     */
    public static final String NEW_DIR = BaseUrl + "pan/createPanDir";
    /**
     * 重命名目录
     */
    public static final String RENAME_DIR_NAME = BaseUrl + "pan/renamePanDir";
    /**
     * 重命名文件
     */
    public static final String RENAME_FILE_NAME = BaseUrl + "pan/updateFileName";
    /**
     * 移动文件（夹）
     */
    public static final String MOVE_FILE = BaseUrl + "pan/move";
    /**
     * 复制（收藏）资源到网络盘
     */
    public static final String COLLECT_To_NETDISK = BaseUrl + "resorceCenter/collectToNetDisk";
    /**
     * 获取升级信息，http协议
     */
    public static final String CHECK_URL = BaseUrl + "configure/getVersion";
    /**
     * 获取指定目录的ID，http协议
     */
    public static final String GET_DIR_ID = BaseUrl + "pan/getDirId";
    /**
     * 或去文件列表接口
     */
    public static final String GET_FILE_LIST = BaseUrl + "pan/getFileList";
    /**
     * 获取指定目录id下目录列表
     */
    public static final String GET_DIR_LIST = BaseUrl + "pan/getDirList";
    /**
     * 批量获取下载链接，http协议
     */
    public static final String BATCH_GET_DOWNLOAD_URL = BaseUrl + "pan/getDowloadUrls";
    /**
     * 批量删除目录，http协议
     */
    public static final String BATCH_DELETE_DIRS = BaseUrl + "pan/batchDeletDirs";
    /**
     * 批量删除文件，http协议
     */
    public static final String BATCH_DELETE_FILES = BaseUrl + "pan/batchDeletFiles";
    /**
     * 获取分享文件列表接口
     */
    public static final String GET_SHARE_FILE_URL = BaseUrl + "pan/shareFileUrl";
    /**
     * 分享个人资源-http
     */
    public static final String SHARE_PERSONAL_RES = BaseUrl + "EduSNS/sharePersonalResource";
    /**
     * 分享文件
     */
    public static final String SHARE_FILE = BaseUrl + "pan/shareFile";
    /**
     * 上传文件前获取ID等信息
     */
    public static final String GET_UPLOAD_INFO_URL = BaseUrl + "pan/getBeforeInfo";
    /**
     * 上传文件前验证MD5
     */
    public static final String CHECK_UPLOAD_FILE_EXIST_URL = BaseUrl + "pan/checkMd5";
    /**
     * 上传文件完成后的服务器操作
     */
    public static final String AFTER_UPLOAD_URL = BaseUrl + "pan/afterUpload";
    /**
     * 上传图片的前缀
     */
    public static final String IMG_PRE = "http://www.edu-portal.example/App.EduSNS/Src/data/upload/";

    /**
     * 问答模块相关url
     */
    public static final String QUESTIONS_GET_LIST ="http://www.edu-portal.example/onlineAnswer/getAllQuestionList";
    /**
     * Unlike the other question endpoints, which use the onlineAnswer path, the like action goes
     * through index.php, with its app, mod and act values fixed in the address.
     */
    public static final String QUESTIONS_SUPPORT = "http://www.edu-portal.example/SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=addAgree";//点赞
    /**
     * These question endpoints write out the host in full instead of building on BaseUrl, so a
     * host change must be made here separately.
     */
    public static final String QUESTIONS_DETAIL = "http://www.edu-portal.example/onlineAnswer/getQuestionById";
    public static final String QUESTIONS_REPLY = "http://www.edu-portal.example/onlineAnswer/answer";
    public static final String QUESTIONS_DELETE = "http://www.edu-portal.example/onlineAnswer/deleteAnswerByAid";
    public static final String QUESTIONS_ADOPT = "http://www.edu-portal.example/onlineAnswer/adoptAnswer";
    public static final String QUESTIONS_PUBLISH = "http://www.edu-portal.example/onlineAnswer/publishQuestion";
    public static final String QUESTIONS_MY_QUESTIONS ="http://www.edu-portal.example/onlineAnswer/getQuestionListByUid";

}
