package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.ArticleInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class Name: ArticleAdapter
 *
 */
public class ArticleAdapter extends BaseAdapter {

    /**
     * @Field: artList :文章对象集合
     */
    private List<ArticleInfo> artList;

    /**
     * @Field: context : 当前上下文
     */
    private Context context;

    /**
     * @Field: layoutInflater :布局组装器
     */
    private LayoutInflater layoutInflater;

    /**
     * @Field: app : 应用对象
     */
    private EduApplication app;
    /**
     * @Field: uName : 用户名称
     */
    private String uName;

    /**
     * Function: 构造函数 三个参数
     *
     * @param context
     * @param artList
     * @param uName
     */
    public ArticleAdapter(Context context, List<ArticleInfo> artList, String uName) {
        super();
        this.context = context;
        this.artList = artList;
        this.uName = uName;
        this.layoutInflater = LayoutInflater.from(context);
        app = (EduApplication) context.getApplicationContext();
    }

    /**
     *
     * <br>
     * 获得文章数目
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return artList.size();
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ArticleInfo getItem(int position) {
        return artList.get(position);
    }

    /**
     *
     * <br>
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Function: 文章ＧｅｔＶｉｅｗ
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // 第一次进入
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.article_item_view, null);
            // 标题
            mViewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            // 作者
            mViewHolder.author = (TextView) convertView.findViewById(R.id.txt_author);
            // 阅读数量
            mViewHolder.viewCount = (TextView) convertView.findViewById(R.id.txt_viewcount);
            // 内容介绍
            mViewHolder.intro = (TextView) convertView.findViewById(R.id.txt_intro);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // 设置标题
        mViewHolder.title.setText(artList.get(position).getTitle());
        // 设置作者
        mViewHolder.author.setText("作者：" + uName);
        // 设置浏览量
        mViewHolder.viewCount.setText("浏览量：" + artList.get(position).getReadcount());
        // 设置内容
        mViewHolder.intro.setText(
                Html.fromHtml(replaceWithBank(artList.get(position).getContent()), null, null));
        return convertView;
    }

    /**
     * Function: 把里面的img标签过滤掉
     *
     * @param str
     * @return
     */
    private String replaceWithBank(String str) {
        // 用于返回的文本
        String content = str;
        // (.*?) is reluctant and does not cross line breaks. Each match ends at the first " />"
        // after "<img ", so text between two tags on one line is kept. Every tag is matched
        // one by one.
        String regex = "<img (.*?) />";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            String strImg = matcher.group(1);
            // The tag is rebuilt from the group, so only text written exactly as "<img ... />"
            // with single spaces is replaced.
            strImg = "<img " + strImg + " />";
            System.out.println("strImg=" + strImg);
            if (!TextUtils.isEmpty(strImg))
                content = content.replace(strImg, "");
        }
        System.out.println("content=" + content);
        return content;
    }

    /**
     * Class Name: ArticleAdapter Function: 视图缓冲刷新类
     *
     */
    class ViewHolder {
        /**
         *
         * @Field: title :标题控件
         */
        TextView title;
        /**
         *
         * @Field: author :作者控件
         */
        TextView author;
        /**
         *
         * @Field: viewCount :浏览量
         */
        TextView viewCount;
        /**
         *
         * @Field: intro :介绍内容
         */
        TextView intro;
    }
}
