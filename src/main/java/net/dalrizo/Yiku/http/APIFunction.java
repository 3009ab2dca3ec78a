/*
 * Declares the app's HTTP API as a Retrofit service: each abstract method stands for one endpoint,
 * and Retrofit builds an implementation at runtime that turns the annotations into requests.
 * Relative paths such as "login" are resolved against the base URL given when the Retrofit
 * instance is built, while absolute URLs and @Url arguments bypass that base. Form-encoded POSTs
 * send @Field and @FieldMap values as the request body, and GETs put @Query and @QueryMap values
 * in the query string. Every method except the two download methods returns an RxJava Observable,
 * which sends its request only when subscribed; the download methods return a Call that runs only
 * when executed or enqueued.
 */
package net.dalrizo.Yiku.http;

import com.contrarywind.view.ChinaSchoolInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.info.AddViaGoodsInfo;
import net.dalrizo.Yiku.info.AddressInfo;
import net.dalrizo.Yiku.info.AddressSuccessInfo;
import net.dalrizo.Yiku.info.BorrowMoneyInfo;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.info.CheckUpdateInfo;
import net.dalrizo.Yiku.info.CommentsListInfo;
import net.dalrizo.Yiku.info.FollowWithInfo;
import net.dalrizo.Yiku.info.GoodsDetailInfo;
import net.dalrizo.Yiku.info.GoodsInfo;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.info.LoanMoneyInfo;
import net.dalrizo.Yiku.info.LoginInfo;
import net.dalrizo.Yiku.info.MomentStatsInfo;
import net.dalrizo.Yiku.info.OderListInfo;
import net.dalrizo.Yiku.info.OtherDetailInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.ShoppingCartInfo;
import net.dalrizo.Yiku.info.StatisticInfo;
import net.dalrizo.Yiku.info.ThumbsListInfo;
import net.dalrizo.Yiku.info.UpTokenInfo;
import net.dalrizo.Yiku.info.UserAccountInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.info.WriteFriendsInfo;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIFunction {

    /**
     * 用户名登录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("login")
    Observable<LoginInfo> login(@Field("username") String username,
                                @Field("password") String password
    );

    /**
     * 手机号登录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("phoneLogin")
    Observable<LoginInfo> phoneLogin(@Field("phone") String phone,
                                @Field("code") String code
    );

    /**
     * 用户名注册
     *
     * @return
     */
    @FormUrlEncoded
    @POST("product/delete")
    Observable<ReponseInfo> register(@Field("username") String username,
                                     @Field("password") String password
    );

    /**
     * 获取用户详情
     *
     * @return
     */
    @GET("user/detail")
    Observable<ReponseDataInfo<UserDetailInfo>> userDetail();

    /**
     * 设置性别
     *
     * @param gender 性别
     * @return
     */
    @FormUrlEncoded
    @POST("user/setGender/")
    Observable<ReponseInfo> setGender(@Field("gender") int gender);

    /**
     * 设置生日
     *
     * @param birth 日期
     * @return
     */
    @FormUrlEncoded
    @POST("user/setBirth/")
    Observable<ReponseInfo> setBirth(@Field("birth") String birth);

    /**
     * 设置个人简介
     *
     * @param short_desc
     * @return
     */
    @FormUrlEncoded
    @POST("user/setDesc")
    Observable<ReponseInfo> setDesc(@Field("short_desc") String short_desc);

    /**
     * 设置教育信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("user/setCollege")
    Observable<ReponseInfo> setCollege(@FieldMap Map<String, String> map);

    /**
     * 设置单个字段 用户昵称
     *
     * @param nickname
     * @return
     */
    @FormUrlEncoded
    @POST("user/setNick/")
    Observable<ReponseInfo> setNick(@Field("nickname") String nickname);

    /**
     * 设置证件
     *
     * @param cert
     * @return
     */
    @FormUrlEncoded
    @POST("user/setCert")
    Observable<ReponseInfo> setCert(@Field("cert") String cert);

    /**
     * 设置单个字段 用户地址
     *
     * @param map 地址，具有province、city、region三个字段
     * @return
     */
    @FormUrlEncoded
    @POST("user/setLocation/")
    Observable<ReponseInfo> setLocation(@FieldMap Map<String, String> map);

    /**
     * 获取用户账户信息 金额与钱包地址
     *
     * @return
     */
    @GET("user/account")
    Observable<ReponseDataInfo<UserAccountInfo>> userAccount();

    /**
     * 设置单个字段 用户头像
     *
     * @param avatar 头像地址
     * @return
     */
    @FormUrlEncoded
    @POST("user/setAvatar")
    Observable<ReponseInfo> setAvatar(@Field("avatar") String avatar);

    /**
     * 获取朋友圈列表
     *
     * @param getfriend 查询参数
     * @return
     */
    @GET("moment/getMoments")
    Observable<ResponseListInfo<WriteFriendsInfo>> getFriendsCircle(@QueryMap Map<String, String> getfriend);

    /**
     * 获取朋友圈数字
     *
     * @return
     */
    @GET("moment/stats")
    Observable<MomentStatsInfo> momentState();

    /**
     * 获取我的订单列表
     *
     * @return
     */
    @GET("order/listmy")
    Observable<ResponseListInfo<OderListInfo>> getListMy(@Query("type") int type);

    /**
     * 获取 comments
     *
     * @return
     */
    @GET("comment/getComments")
    Observable<ResponseListInfo<CommentsListInfo>> getComments(@QueryMap Map<String, String> commentsmap);

    /**
     * 获取点赞
     *
     * @return
     */
    @GET("thumb/getThumbs/")
    Observable<ResponseListInfo<ThumbsListInfo>> getThumbs(@QueryMap Map<String, String> map);

    /**
     * 关注好友
     *
     * @return
     */
    @FormUrlEncoded
    @POST("moment/focus/")
    Observable<ReponseInfo> focusMoment(@Field("tuserid") long tuserid,
                                        @Field("type") String type
    );


    /**
     * 设置备注名
     *
     * @return
     */
    @FormUrlEncoded
    @POST("user/commentname/")
    Observable<ReponseInfo> commentName(@Field("target_userid") long target_userid,
                                        @Field("commentname") String commentname
    );


    /**
     * 删除评论
     *
     * @return
     */
    @FormUrlEncoded
    @POST("comment/delete/")
    Observable<ReponseInfo> deleteComment(@Field("id") long id);

    /**
     * 添加评论
     *
     * @return
     */
    @FormUrlEncoded
    @POST("comment/add/")
    Observable<ReponseInfo> addComment(@FieldMap Map<String, String> map);
    /**
     * 编辑点赞
     *
     * @return
     */
    @FormUrlEncoded
    @POST("thumb/edit")
    Observable<ReponseInfo> editThumb(@Field("topic_type") int topic_type,
                                      @Field("topic_id") long topic_id,
                                      @Field("type") String type
    );

    /**
     * 删除朋友圈
     *
     * @return
     */
    @FormUrlEncoded
    @POST("moment/delete/")
    Observable<ReponseInfo> deleteMoment(@Field("feedId") long feedId);

    /**
     * 取用户昵称、头像等用户基础数据
     *
     * @param userid
     * @return
     */
    @GET("user/odetail/")
    Observable<OtherDetailInfo> otherDetail(@Query("userid") long userid);


    /**
     * 发布朋友圈
     *
     * @param  map 朋友圈参数
     * @return
     */
    @FormUrlEncoded
    @POST("moment/add")
    Observable<ReponseInfo> momentAdd(@FieldMap Map<String, String> map);

    /**
     * 发布朋友圈
     *
     * @param  map 朋友圈参数
     * @return
     */
    @FormUrlEncoded
    @POST("moment/add")
    Observable<ReponseInfo> addMoment(@FieldMap Map<String, String> map);



    /**
     * 返回校名、校址
     *
     * @return
     */
    @GET("http://school-data.example/chinaschool.json")
    Observable<List<ChinaSchoolInfo>> chinaschool();

    /**
     * 新增地址
     *
     * @param  address 地址参数
     * @return
     */
    @FormUrlEncoded
    @POST("address/add")
    Observable<ReponseInfo> addAddress(@FieldMap Map<String, String> address);

    /**
     * 编辑地址
     *
     * @param  address 地址参数
     * @return
     */
    @FormUrlEncoded
    @POST("address/update")
    Observable<ReponseInfo> updateAddress(@FieldMap Map<String, String> address);

    /**
     * 删除地址
     *
     * @param addressId 地址ID
     * @return
     */
    @FormUrlEncoded
    @POST("address/delete")
    Observable<ReponseInfo> deleteAddress(@Field("aid") int addressId);


    /**
     * 获取地址列表
     *
     * @return
     */
    @GET("address/list")
    Observable<ResponseListInfo<AddressInfo>> getAddressList();

    /**
     * 获取默认地址
     *
     * @return
     */
    @GET("address/getdefault")
    Observable<ReponseDataInfo<AddressInfo>> getDefaultAddress();

    @FormUrlEncoded
    @POST("address/setdefault")
    Observable<ReponseInfo> setdefault(@Field("id") int addressId);


    /**
     * 下载文件
     *
     * @param fileUrl
     * @return
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * 下载附件
     *
     * @param fileUrl
     * @return
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFujian(@Url String fileUrl);

    /**
     * 获取物品列表
     *
     * @return
     */
    @GET("product/listmy")
    Observable<ResponseListInfo<GoodsListInfo>> getGoodsMy(@Query("page") int page, @Query("pageSize") int pageSize, @Query("status") int status);


    /**
     * 获取物品列表
     *
     * @return
     */
    @GET("product/listonsale")
    Observable<ResponseListInfo<GoodsListInfo>> listonsale(@Query("page") int page, @Query("userid") long userid);


    /**
     * 获取物品详情
     *
     * @param id
     * @return
     */
    @GET("product/info")
    Observable<ReponseDataInfo<GoodsDetailInfo>> productDetail(@Query("id") long id);


    /**
     * 加入cart
     *
     * @param pid
     * @param number
     * @return
     */
    @FormUrlEncoded
    @POST("shopping-cart/add")
    Observable<ReponseInfo> addCart(@Field("pid") long pid, @Field("number") int number);


    /**
     * 修改cart数量
     *
     * @param key cart key
     * @param number
     * @return
     */
    @FormUrlEncoded
    @POST("shopping-cart/modifyNumber")
    Observable<ReponseInfo> modifyNumber(@Field("key") long key, @Field("number") int number);


    /**
     * 下单
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("order/create")
    Observable<AddressSuccessInfo> createOrder(@FieldMap Map<String, String> map);

    /**
     * 获取cart
     *
     * @return
     */
    @GET("shopping-cart/info")
    Observable<ReponseDataInfo<ShoppingCartInfo>> shoppingCart();

    /**
     * Removes one cart entry by its key, the same key that modifyNumber takes. The long is sent as
     * its decimal text, so a key of 42 posts the body key=42. This is a form POST rather than a
     * GET, so the key travels in the request body and not in the URL.
     */
    @FormUrlEncoded
    @POST("shopping-cart/remove")
    Observable<ReponseInfo> removeCart(@Field("key") long key);

    /**
     * Sends a GET with no parameters and no body. The result comes wrapped in ReponseDataInfo,
     * like userDetail and shoppingCart, so callers read the statistics from that wrapper rather
     * than from the top level. With Retrofit's RxJava adapter, the Observable emits the decoded
     * body once and then completes. A network failure or a non-success HTTP status arrives as an
     * error instead of an item.
     */
    @GET("order/statistic")
    Observable<ReponseDataInfo<StatisticInfo>> orderStatistic();


    /**
     * 删除产品
     *
     * @param pid
     * @return
     */
    @FormUrlEncoded
    @POST("product/delete")
    Observable<ReponseInfo> deleteProduct(@Field("pid") long pid);

    /**
     * 获取categories
     *
     * @return
     */
    @GET("product/categories")
    Observable<ResponseListInfo<CategoriesInfo>> categories();


    /**
     * 搜索
     *
     * @return
     */
    @GET("product/bycid")
    Observable<ResponseListInfo<GoodsInfo>> bycid(@QueryMap Map<String, String> map);

    /**
     * 支付
     *
     * @return
     */
    @FormUrlEncoded
    @POST("order/pay")
    Observable<ReponseInfo> orderPay(@Field("id") long id);

    /**
     * 取消订单
     *
     * @return
     */
    @FormUrlEncoded
    @POST("order/cancel")
    Observable<ReponseInfo> orderCancel(@Field("orderid") long id);


    /**
     * 提交meida
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("product/addviaurl")
    Observable<AddViaGoodsInfo> addviaurl(@FieldMap Map<String, String> map);


    /**
     * 获取上传token
     *
     * @return
     */
    @GET("qiniu/uptoken")
    Observable<UpTokenInfo> getuploadtoken();


    /**
     * srorder
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("order/srorder")
    Observable<ReponseInfo> srorder(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("product/reup")
    Observable<ReponseInfo> rePublish(@Field("pid") long pid);

    /**
     * 清空cart
     *
     * @return
     */
    @POST("shopping-cart/empty")
    Observable<ReponseInfo> emptyCart();

    /**
     * 获得朋友
     *
     * @param map
     * @return
     */
    @GET("moment/friends")
    Observable<ResponseListInfo<FollowWithInfo>> getFriends(@QueryMap Map<String, String> map);


    /**
     * 检查更新
     *
     * @param ostype
     * @return
     */
    @GET("version/checkupgrade/")
    Observable<CheckUpdateInfo> checkupgrade(@Query("action") String action,
                                             @Query("ostype") int ostype,
                                             @Query("currver") String currver
    );

    /**
     * 获取商品卖家
     *
     * @return
     */
    @GET("open/getproductseller")
    Observable<ReponseInfo> getproductseller(@Query("pid") long pid);
    /**
     * 上传身份验证
     *
     * @return
     */
    @FormUrlEncoded
    @POST("product/addCert")
    Observable<ReponseInfo> addCert(
            @Field("pid") long pid,
            @Field("cert") String cert,
            @Field("md5") String md5);

    /**
     * 获取身份验证
     *
     * @return
     */
    @FormUrlEncoded
    @POST("product/checkCert")
    Observable<ReponseInfo> checkCert(@Field("md5") String md5);

    /**
     * 获取借款列表
     *
     * @return
     */
    @GET("borrowing/list")
    Observable<ResponseListInfo<BorrowMoneyInfo>> borrowList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("status") int status);

    /**
     * 获取出借列表
     *
     * @return
     */
    @GET("lending/list")
    Observable<ResponseListInfo<LoanMoneyInfo>> loanList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("status") int status);


    /**
     * 新增借款
     *
     * @param total
     * @param etime
     * @return
     */
    @FormUrlEncoded
    @POST("borrowing/add")
    Observable<ReponseInfo> borrowingAdd(@Field("total") String total,
                                         @Field("etime") String etime
    );



    /**
     * 关闭借款
     *
     * @param total
     * @param etime
     * @return
     */
    @FormUrlEncoded
    @POST("borrowing/close")
    Observable<ReponseInfo> borrowingClose(@Field("total") String total,
                                           @Field("etime") String etime
    );
    /**
     * 新增出借
     *
     * @param total
     * @return
     */
    @FormUrlEncoded
    @POST("lending/add")
    Observable<ReponseInfo> lendingAdd(@Field("total") String total
    );

    /**
     * 关闭出借
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("lending/close")
    Observable<ReponseInfo> lendingClose(@Field("id") long id
    );

    /**
     * 发送验证码
     *
     * @param target
     * @param mcc
     * @return
     */
    @FormUrlEncoded
    @POST("open/sendSMS")
    Observable<ReponseInfo> sendSMS(@Field("target") String target,
                                    @Field("mcc") String mcc
    );

    /**
     * vivo推送消息
     *
     * @param json
     * @return
     */
    @POST("https://api-push.vivo.com.cn/message/send")
    Observable<ReponseInfo> sendMessage(@Body RequestBody json);



}
