/*
 * Part of the education-cloud stand-in (stubs/server): logging in with an account and password.
 */
package stubs.server;

import org.json.JSONObject;

class AccountApi {

    static void register(final EduCloudServer server) {
        server.route("/EduSNS/login", request -> {
            EduCloudServer.Account account = server.accounts.get(request.param("account"));
            if (account == null || !account.password.equals(request.param("password"))) {
                return EduCloudServer.reply(401, "用户名或密码错误", "");
            }
            return EduCloudServer.reply(200, "success", userJson(account));
        });
    }

    /** The user object that JsonUtil.getUserInfo reads. */
    static JSONObject userJson(EduCloudServer.Account account) throws Exception {
        JSONObject user = new JSONObject();
        user.put("uid", account.uid);
        user.put("login", account.login);
        user.put("uname", account.uname);
        user.put("role", account.role);
        user.put("sex", account.sex);
        user.put("school", account.school);
        user.put("grade", account.grade);
        user.put("subject", account.subject);
        user.put("intro", account.intro);
        user.put("space_name", account.spaceName);
        // Here both avatar_middle and avatar_small get the same single account avatar value.
        user.put("avatar_middle", account.avatar);
        user.put("avatar_small", account.avatar);
        user.put("cyuid", account.uid);
        JSONObject ext = new JSONObject();
        ext.put("position", account.position);
        ext.put("job_title", account.jobTitle);
        user.put("cyuser", new JSONObject().put("userExt1", ext));
        return user;
    }
}
