// Stands in for the shop's HTTP server (api.example/jxcl/mobi and shop.example, not reachable here):
// the app's endpoints, its images and its pages, over data kept in memory and seeded from
// shop-seed.json beside this class. Written from the app's callers and beans.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every API call is a POST under /jxcl/mobi with its parameters in the query string or a form body;
 * it answers {"status":1,"msg":...,"data":...} or {"status":0,"msg":...}. Images (/img/NAME.png) and pages
 * (/page/commodity/CID, /page/article/N) answer GET. Orders are never paid by the server itself:
 * only {@link #setOrderState} moves an order past what the app's own calls do.
 */
public class ShopServer {

    private static final String API = "/jxcl/mobi";
    private static final int PAGE_SIZE = 10;
    // the merchant accounts this stand-in answers payments for
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String WX_KEY = "stand-in-merchant-key";
    private static final String ALIPAY_PARTNER = "2088000000000000";
    private static final String ALIPAY_SELLER = "shop@example.com";

    static class Member {
        String mId, phone, password, inviteCode, cityCode, referrer;
        int memberType, memberAuthentication;
        double balance;
    }

    static class Advert {
        String adId, picUrl, city;
        int kind;
    }

    static class Child {
        String ccId, cname;
    }

    static class Group {
        String cname, sname, iocUrl;
        List<Child> childs;
    }

    static class Spec {
        String size;
        double userPrice, agentPrice, managerPrice;
        int stock;
    }

    static class Product {
        String cId, cname, gcode, ccId, commType, sizeName, describe;
        double salePrice;
        List<String> imgs, hotCities;
        List<Spec> specs;
    }

    static class Address {
        String maId, mId, consignee, phone, address, isDefault;
    }

    static class CartLine {
        String scId, mId, cId, size, commPrice;
        int number;
    }

    static class OrderLine {
        String cname, imgUrl, sizeName, size;
        int number;
        double price;
    }

    static class Order {
        String orderId, mId, orderType, consignee, phone, address, remark;
        int orderState, payType;
        double payPrice;
        List<OrderLine> orderDetailList;
    }

    static class Cash {
        String cashId, mId, openingBank, applyName, cardNumber, phoneNumber, applyMoney, applyDate, accountDate, state;
    }

    static class Article {
        String title, body;
    }

    /** The whole store: what shop-seed.json holds, then changed by the requests. */
    static class Store {
        List<Member> members;
        List<Advert> adverts;
        List<Group> classify;
        List<Product> products;
        List<Address> addresses;
        List<CartLine> cart;
        List<Order> orders;
        List<Cash> cash;
        Map<String, Article> articles;
    }

    /** A request the shop refuses: answered with status 0 and this message. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private Store store;
    private final Set<String> images = new HashSet<>();
    // the last phone code sent to each phone
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final HttpServer http;
    private KeyPair alipayKeys;
    private int nextId = 1000;

    private ShopServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Puts the store back to what shop-seed.json holds, so that each test starts from it. */
    public synchronized void reset() throws IOException {
        try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("shop-seed.json"), StandardCharsets.UTF_8)) {
            store = gson.fromJson(in, Store.class);
        }
        phoneCodes.clear();
        for (Advert a : store.adverts) images.add(a.picUrl);
        for (Group g : store.classify) images.add(g.iocUrl);
        for (Product p : store.products) images.addAll(p.imgs);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What ZSLNetWorkService.mCommonUrl1 is set to. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** What ZSLNetWorkService.mCommonUrl is set to. */
    public String apiUrl() {
        return url() + API;
    }

    public void stop() {
        http.stop(0);
    }

    /** Moves an order to a state, as the shop's back office or a confirmed payment would. */
    public synchronized void setOrderState(String orderId, int orderState) {
        for (Order o : store.orders) {
            if (o.orderId.equals(orderId)) o.orderState = orderState;
        }
    }

    /** Sets a member's balance, as the shop's back office would. */
    public synchronized void setBalance(String mId, double balance) {
        for (Member m : store.members) {
            if (m.mId.equals(mId)) m.balance = balance;
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("mCommonUrl  = " + server.apiUrl());
        System.out.println("mCommonUrl1 = " + server.url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            String method = ex.getRequestMethod();
            if (path.startsWith(API + "/") && method.equals("POST")) {
                path = path.substring(API.length());
                if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                Object answer;
                try {
                    Map<String, String> params = query(ex.getRequestURI().getRawQuery());
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        // as a servlet reads a form body: a '+' is a space
                        params.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('+', ' ')));
                    }
                    answer = api(path, params, host);
                } catch (Refusal r) {
                    answer = answer(0, r.getMessage(), null);
                }
                if (answer != null) {
                    send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (method.equals("GET")) {
                if (images.contains(path)) {
                    send(ex, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
                    return;
                }
                String page = page(path);
                if (page != null) {
                    send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A query string may carry unencoded values, of which okhttp percent-encodes only some characters. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 256) {
                bytes.write(c);
            } else {
                bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private Object api(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/member/phoneCode": return phoneCode(p);
            case "/member/register": return register(p);
            case "/member/login": return login(p);
            case "/member/updatePassword": return updatePassword(p);
            case "/advert/1": return adverts(1, p.get("city"), host);
            case "/advert/2": return adverts(2, p.get("city"), host);
            case "/classify/0": return classify(host);
            case "/commodity/hot/0": return hot(p);
            case "/commodity/base": return detail(p, host);
            case "/commodity/getPrice": return price(p);
            case "/commodity/search": return search(p);
            case "/shoppingCar/save": return cartSave(p);
            case "/shoppingCar/get": return cartGet(p);
            case "/shoppingCar/edit": return cartEdit(p);
            case "/shoppingCar/delete": return cartDelete(p);
            case "/memberAddr/getAddr": return answer(1, "", addresses(member(p)));
            case "/memberAddr/save": return addressSave(p);
            case "/memberAddr/edit": return addressEdit(p);
            case "/memberAddr/setDefault": return addressSetDefault(p);
            case "/memberAddr/delete": return addressDelete(p);
            case "/memberAddr/default": return addressDefault(p);
            case "/order/confirm": return orderConfirm(p);
            case "/order/ready2Order": return orderReady(p);
            case "/order/query": return orderQuery(p);
            case "/order/cancel": return orderCancel(p);
            case "/order/receipt": return orderReceipt(p);
            case "/order/pay": return orderPay(p);
            case "/cashManage/account": return cashAccount(p);
            case "/cashManage/query": return cashQuery(p);
            case "/article/1":
            case "/article/2": return answer(1, "", one("link", host + "/page" + path));
            default: return null;
        }
    }

    // ---- members ----

    private Object phoneCode(Map<String, String> p) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(need(p, "phone"), code);
        return one("status", 1, "msg", "验证码已发送", "code", code);
    }

    /** Register and password reset need the last code sent to that phone. */
    private void checkPhoneCode(Map<String, String> p, String phone) {
        if (!need(p, "code").equals(phoneCodes.get(phone))) throw new Refusal("验证码错误");
    }

    private Object register(Map<String, String> p) {
        String phone = need(p, "phone");
        String password = need(p, "password");
        checkPhoneCode(p, phone);
        int memberType = integer(need(p, "memberType"), "用户类型错误");
        if (memberType < 0 || memberType > 2) throw new Refusal("用户类型错误");
        if (byPhone(phone) != null) throw new Refusal("该手机号已注册");
        Member m = new Member();
        String referralCode = p.get("referralCode");
        if (referralCode != null && !referralCode.isEmpty()) {
            for (Member r : store.members) {
                if (referralCode.equals(r.inviteCode)) m.referrer = r.mId;
            }
            if (m.referrer == null) throw new Refusal("推荐码无效");
        }
        m.mId = id();
        m.phone = phone;
        m.password = password;
        m.memberType = memberType;
        m.inviteCode = memberType == 2 ? "YQ" + m.mId : "";
        m.cityCode = "";
        store.members.add(m);
        return answer(1, "注册成功", null);
    }

    private Object login(Map<String, String> p) {
        Member m = byPhone(need(p, "phone"));
        if (m == null) throw new Refusal("该手机号未注册");
        if (!m.password.equals(need(p, "password"))) throw new Refusal("密码错误");
        return answer(1, "登录成功", one("mId", m.mId, "phone", m.phone, "memberType", m.memberType,
                "balance", m.balance, "inviteCode", m.inviteCode, "cityCode", m.cityCode,
                "memberAuthentication", m.memberAuthentication));
    }

    private Object updatePassword(Map<String, String> p) {
        Member m = byPhone(need(p, "phone"));
        if (m == null) throw new Refusal("该手机号未注册");
        checkPhoneCode(p, m.phone);
        m.password = need(p, "password");
        return answer(1, "密码修改成功", null);
    }

    // ---- catalogue ----

    private Object adverts(int kind, String city, String host) {
        List<Object> list = new ArrayList<>();
        for (Advert a : store.adverts) {
            if (a.kind == kind && (a.city == null || city == null || city.isEmpty() || a.city.equals(city))) {
                list.add(one("adId", a.adId, "picUrl", host + a.picUrl));
            }
        }
        return answer(1, "", list);
    }

    private Object classify(String host) {
        List<Object> list = new ArrayList<>();
        for (Group g : store.classify) {
            list.add(one("cname", g.cname, "sname", g.sname, "iocUrl", host + g.iocUrl, "childs", g.childs));
        }
        return answer(1, "", list);
    }

    private Object hot(Map<String, String> p) {
        String city = p.get("city");
        List<Object> list = new ArrayList<>();
        for (Product c : store.products) {
            if (!c.hotCities.isEmpty() && (city == null || city.isEmpty() || c.hotCities.contains(city))) list.add(brief(c));
        }
        return answer(1, "", list);
    }

    private Object search(Map<String, String> p) {
        String secondary = p.get("secondary");
        String keyWord = p.get("keyWord");
        List<Object> found = new ArrayList<>();
        for (Product c : store.products) {
            if (secondary != null && !secondary.isEmpty() && !secondary.equals(c.ccId)) continue;
            if (keyWord != null && !c.cname.toLowerCase(Locale.ROOT).contains(keyWord.toLowerCase(Locale.ROOT))
                    && !c.gcode.equalsIgnoreCase(keyWord)) continue;
            found.add(brief(c));
        }
        return answer(1, "", page(found, p.get("pageNO"), PAGE_SIZE));
    }

    /** A product as the hot and search lists show it, priced by its first specification. */
    private Map<String, Object> brief(Product c) {
        Spec s = c.specs.get(0);
        return one("cId", c.cId, "cname", c.cname, "gcode", c.gcode, "imgUrl", c.imgs.get(0), "userPrice", s.userPrice,
                "agentPrice", s.agentPrice, "managerPrice", s.managerPrice, "salePrice", c.salePrice);
    }

    private Object detail(Map<String, String> p, String host) {
        Product c = product(need(p, "cId"));
        Map<String, Object> data = brief(c);
        List<Object> imgs = new ArrayList<>();
        for (String img : c.imgs) imgs.add(one("imgUrl", img));
        List<String> sizes = new ArrayList<>();
        for (Spec s : c.specs) sizes.add(s.size);
        data.put("imgs", imgs);
        data.put("sizeName", c.sizeName);
        data.put("size", sizes);
        data.put("describesLink", host + "/page/commodity/" + c.cId);
        return answer(1, "", data);
    }

    private Object price(Map<String, String> p) {
        Spec s = spec(product(need(p, "commodityId")), need(p, "specifications"));
        return answer(1, "", one("userPrice", money(s.userPrice), "theAgentPrice", money(s.agentPrice),
                "projectManagerPrice", money(s.managerPrice)));
    }

    // ---- cart ----

    private Object cartSave(Map<String, String> p) {
        Member m = member(p);
        Product c = product(need(p, "cId"));
        Spec s = spec(c, need(p, "size"));
        int number = integer(need(p, "number"), "数量错误");
        String commPrice = need(p, "commPrice");
        decimal(commPrice, "价格错误");
        if (number < 1) throw new Refusal("数量错误");
        CartLine line = null;
        for (CartLine l : store.cart) {
            if (l.mId.equals(m.mId) && l.cId.equals(c.cId) && l.size.equals(s.size)) line = l;
        }
        if (line == null) {
            line = new CartLine();
            line.scId = id();
            line.mId = m.mId;
            line.cId = c.cId;
            line.size = s.size;
            store.cart.add(line);
        } else {
            number += line.number;
        }
        if (number > s.stock) throw new Refusal("库存不足");
        line.number = number;
        line.commPrice = commPrice;
        return answer(1, "加入购物车成功", null);
    }

    private Object cartGet(Map<String, String> p) {
        Member m = member(p);
        List<Object> stuffList = new ArrayList<>();
        List<Object> hydropowerList = new ArrayList<>();
        for (CartLine l : store.cart) {
            if (!l.mId.equals(m.mId)) continue;
            Product c = product(l.cId);
            Map<String, Object> bean = one("scId", l.scId, "cId", c.cId, "cname", c.cname, "imgUrl", c.imgs.get(0),
                    "sizeName", c.sizeName, "size", l.size, "commPrice", l.commPrice, "number", String.valueOf(l.number),
                    "stock", String.valueOf(spec(c, l.size).stock), "commType", c.commType);
            (c.commType.equals("0") ? hydropowerList : stuffList).add(bean);
        }
        return answer(1, "", one("stuffList", stuffList, "hydropowerList", hydropowerList));
    }

    private Object cartEdit(Map<String, String> p) {
        String[] scIds = need(p, "scIds").split(",");
        String[] numbers = need(p, "numbers").split(",");
        if (scIds.length != numbers.length) throw new Refusal("参数错误");
        for (int i = 0; i < scIds.length; i++) {
            CartLine l = cartLine(scIds[i]);
            int number = integer(numbers[i], "数量错误");
            if (number < 1) throw new Refusal("数量不能小于1");
            if (number > spec(product(l.cId), l.size).stock) throw new Refusal("库存不足");
        }
        for (int i = 0; i < scIds.length; i++) cartLine(scIds[i]).number = Integer.parseInt(numbers[i].trim());
        return answer(1, "修改成功", null);
    }

    private Object cartDelete(Map<String, String> p) {
        List<String> scIds = Arrays.asList(need(p, "scIds").split(","));
        if (!store.cart.removeIf(l -> scIds.contains(l.scId))) throw new Refusal("购物车商品不存在");
        return answer(1, "删除成功", null);
    }

    // ---- addresses ----

    private List<Address> addresses(Member m) {
        List<Address> list = new ArrayList<>();
        for (Address a : store.addresses) {
            if (a.mId.equals(m.mId)) list.add(a);
        }
        return list;
    }

    private Object addressSave(Map<String, String> p) {
        Member m = member(p);
        Address a = new Address();
        a.maId = id();
        a.mId = m.mId;
        a.consignee = need(p, "consignee");
        a.phone = need(p, "phone");
        a.address = need(p, "address");
        a.isDefault = addresses(m).isEmpty() ? "1" : "0";
        store.addresses.add(a);
        return answer(1, "添加成功", null);
    }

    private Object addressEdit(Map<String, String> p) {
        Address a = address(member(p), need(p, "maId"));
        a.consignee = need(p, "consignee");
        a.phone = need(p, "phone");
        a.address = need(p, "address");
        return answer(1, "修改成功", null);
    }

    private Object addressSetDefault(Map<String, String> p) {
        Member m = member(p);
        Address chosen = address(m, need(p, "maId"));
        for (Address a : addresses(m)) a.isDefault = a == chosen ? "1" : "0";
        return answer(1, "设置成功", null);
    }

    private Object addressDelete(Map<String, String> p) {
        String maId = need(p, "maId");
        if (!store.addresses.removeIf(a -> a.maId.equals(maId))) throw new Refusal("地址不存在");
        return answer(1, "删除成功", null);
    }

    private Object addressDefault(Map<String, String> p) {
        for (Address a : addresses(member(p))) {
            if (a.isDefault.equals("1")) return answer(1, "", a);
        }
        throw new Refusal("暂无默认地址");
    }

    // ---- orders ----

    /** The member's cart lines named by the comma-joined scId. */
    private List<CartLine> cartLines(Member m, Map<String, String> p) {
        List<CartLine> lines = new ArrayList<>();
        for (String scId : need(p, "scId").split(",")) {
            CartLine l = cartLine(scId);
            if (!l.mId.equals(m.mId)) throw new Refusal("购物车商品不存在");
            lines.add(l);
        }
        return lines;
    }

    private Object orderConfirm(Map<String, String> p) {
        Member m = member(p);
        String maId = p.get("maId");
        if (maId == null || maId.isEmpty()) throw new Refusal("请选择收货地址");
        Address a = address(m, maId);
        Order o = new Order();
        o.orderId = id();
        o.mId = m.mId;
        o.consignee = a.consignee;
        o.phone = a.phone;
        o.address = a.address;
        o.remark = p.get("remark");
        o.payType = 1;
        o.orderDetailList = new ArrayList<>();
        for (CartLine l : cartLines(m, p)) {
            Product c = product(l.cId);
            OrderLine ol = new OrderLine();
            ol.cname = c.cname;
            ol.imgUrl = c.imgs.get(0);
            ol.sizeName = c.sizeName;
            ol.size = l.size;
            ol.number = l.number;
            ol.price = Double.parseDouble(l.commPrice);
            o.orderType = c.commType;
            o.payPrice += ol.price * ol.number;
            o.orderDetailList.add(ol);
        }
        o.payPrice = Math.round(o.payPrice * 100) / 100.0;
        store.orders.add(o);
        return answer(1, "", one("orderId", o.orderId));
    }

    private Object orderReady(Map<String, String> p) {
        store.cart.removeAll(cartLines(member(p), p));
        return answer(1, "下单成功", null);
    }

    private Object orderQuery(Map<String, String> p) {
        Member m = member(p);
        String orderType = p.get("orderType");
        String orderState = p.get("orderState");
        List<Order> found = new ArrayList<>();
        for (Order o : store.orders) {
            if (!o.mId.equals(m.mId) || (orderType != null && !orderType.equals(o.orderType))) continue;
            if (orderState != null ? orderState.equals(String.valueOf(o.orderState)) : o.orderState >= 0) found.add(0, o);
        }
        return answer(1, "", one("orderList", page(found, p.get("pageNO"), PAGE_SIZE)));
    }

    private Object orderCancel(Map<String, String> p) {
        Order o = order(p);
        if (o.orderState != 0) throw new Refusal("该订单不能取消");
        o.orderState = -1;
        return answer(1, "订单已取消", null);
    }

    /** Material orders go from 2 (待收货) to 3 (已完成), hydropower ones from 2 to 1 (已完成). */
    private Object orderReceipt(Map<String, String> p) {
        Order o = order(p);
        if (o.orderState != 2) throw new Refusal("该订单不能确认收货");
        o.orderState = o.orderType.equals("1") ? 3 : 1;
        return answer(1, "已确认收货", null);
    }

    /** Material orders are paid while 0 (待支付), hydropower ones once the shop has set them to 2. */
    private Object orderPay(Map<String, String> p) {
        Order o = order(p);
        String payType = need(p, "payType");
        if (o.orderState != (o.orderType.equals("1") ? 0 : 2)) throw new Refusal("该订单不能支付");
        if (payType.equals("1")) {
            o.payType = 1;
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", WX_APP_ID);
            wx.put("noncestr", nonce());
            wx.put("package", "Sign=WXPay");
            wx.put("partnerid", WX_PARTNER_ID);
            wx.put("prepayid", "wx" + nonce().substring(0, 28));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : wx.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            wx.put("sign", md5(signed.append("key=").append(WX_KEY).toString()).toUpperCase(Locale.ROOT));
            return answer(1, "", wx);
        }
        if (payType.equals("0")) {
            o.payType = 0;
            String subject = o.orderDetailList.get(0).cname + (o.orderDetailList.size() > 1 ? "等" + o.orderDetailList.size() + "件商品" : "");
            String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER + "\"&out_trade_no=\"" + o.orderId
                    + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(o.payPrice)
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return answer(1, "", one("orderInfo", orderInfo, "sign", rsaSign(orderInfo)));
        }
        throw new Refusal("支付方式错误");
    }

    // ---- withdrawals ----

    private Object cashAccount(Map<String, String> p) {
        Member m = member(p);
        Cash c = new Cash();
        c.openingBank = need(p, "openingBank");
        c.cardNumber = need(p, "cardNumber");
        c.applyName = need(p, "applyName");
        double amount = decimal(need(p, "applyMoney"), "提现金额错误");
        if (amount <= 0) throw new Refusal("提现金额错误");
        if (amount > m.balance + 1e-9) throw new Refusal("余额不足");
        m.balance = Math.round((m.balance - amount) * 100) / 100.0;
        c.cashId = id();
        c.mId = m.mId;
        c.phoneNumber = m.phone;
        c.applyMoney = money(amount);
        // the balance is lowered at once, so the amount is booked when applied for
        c.applyDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        c.accountDate = c.applyDate;
        c.state = "0";
        store.cash.add(c);
        return answer(1, "申请成功", one("balance", money(m.balance)));
    }

    private Object cashQuery(Map<String, String> p) {
        Member m = member(p);
        List<Cash> found = new ArrayList<>();
        for (Cash c : store.cash) {
            if (c.mId.equals(m.mId)) found.add(0, c);
        }
        int pageNO = pageNO(p.get("pageNO"));
        return answer(1, "", one("total", String.valueOf(found.size()), "pageSize", String.valueOf(PAGE_SIZE),
                "pageNO", String.valueOf(pageNO), "totalPageNO", String.valueOf(Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE)),
                "data", page(found, p.get("pageNO"), PAGE_SIZE)));
    }

    // ---- pages and images ----

    private String page(String path) {
        if (path.startsWith("/page/commodity/")) {
            for (Product c : store.products) {
                if (path.equals("/page/commodity/" + c.cId)) {
                    StringBuilder imgs = new StringBuilder();
                    for (String img : c.imgs) imgs.append("<img src=\"").append(img).append("\" width=\"100%\">");
                    return html(c.cname, "<p>" + c.describe + "</p>" + imgs);
                }
            }
        } else if (path.startsWith("/page/article/")) {
            Article a = store.articles.get(path.substring("/page/article/".length()));
            if (a != null) return html(a.title, a.body);
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** A plain 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- lookups and small helpers ----

    private static Map<String, Object> answer(int status, String msg, Object data) {
        Map<String, Object> answer = one("status", status, "msg", msg);
        if (data != null) answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> one(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Refusal("缺少参数" + key);
        return value;
    }

    private static int integer(String value, String msg) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(msg);
        }
    }

    private static double decimal(String value, String msg) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(msg);
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static int pageNO(String value) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, String pageNO, int size) {
        int from = (pageNO(pageNO) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private Member byPhone(String phone) {
        for (Member m : store.members) {
            if (m.phone.equals(phone)) return m;
        }
        return null;
    }

    private Member member(Map<String, String> p) {
        String mId = need(p, "mId");
        for (Member m : store.members) {
            if (m.mId.equals(mId)) return m;
        }
        throw new Refusal("用户不存在");
    }

    private Product product(String cId) {
        for (Product c : store.products) {
            if (c.cId.equals(cId)) return c;
        }
        throw new Refusal("商品不存在");
    }

    private static Spec spec(Product c, String size) {
        for (Spec s : c.specs) {
            if (s.size.equals(size)) return s;
        }
        throw new Refusal("该规格不存在");
    }

    private CartLine cartLine(String scId) {
        for (CartLine l : store.cart) {
            if (l.scId.equals(scId.trim())) return l;
        }
        throw new Refusal("购物车商品不存在");
    }

    private Address address(Member m, String maId) {
        for (Address a : addresses(m)) {
            if (a.maId.equals(maId)) return a;
        }
        throw new Refusal("地址不存在");
    }

    private Order order(Map<String, String> p) {
        Member m = member(p);
        String orderId = need(p, "orderId");
        for (Order o : store.orders) {
            if (o.orderId.equals(orderId) && o.mId.equals(m.mId)) return o;
        }
        throw new Refusal("订单不存在");
    }

    private String nonce() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RSA-SHA1 over the order string with this stand-in's own key, URL-encoded as the SDK takes it. */
    private String rsaSign(String text) {
        try {
            if (alipayKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                alipayKeys = generator.generateKeyPair();
            }
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(alipayKeys.getPrivate());
            rsa.update(text.getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.sign()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
