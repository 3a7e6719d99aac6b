/*
 * Answers each numbered action from in-memory state that starts from seed.json. handle dispatches
 * on the action code, and every reply is a map with Code 1 plus Msg and Obj, or Code 0 plus a
 * reason. Members, orders, collects and feedback are shared by all actions and change only through
 * requests. An order's status is set to 0 by publish, or to 6 when it is booked straight to a
 * shop; quote moves it to 1, choose to 2, and progress walks it through 6→2, 2→3 and 3→4. From
 * there, status either pays it (4→5, which lets evaluate run) or cancels it (9 from 0, 1, 2 or 6),
 * and uploaded files are written through Uploads, which returns their /upload/ paths.
 */
package stubserver;

import com.google.gson.Gson;
import stubserver.ApiServer.Part;
import stubserver.ApiServer.Req;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 各 action 的实现。每个回答都由内存中的状态和请求算出；
 * 成功 {"Code":1,"Msg":..,"Obj":..}，拒绝 {"Code":0,"Msg":"原因"}。
 */
class Api {
	static final int PAGE = 10;
	static final String[] CAR = {"CPLATENUMBER", "CCATEGORYID", "CCATEGORYNAME", "CBRANDID", "CBRANDNAME"};

	static class Shop {
		String RNUMBER, MENUMBER, RNAME, RADDRESS, RPHONE, AREA, PICTURE;
		int TYPE, ORDERS;
		double LON, LAT, STARS;
		List<String> SERVICES = new ArrayList<>(), CATES = new ArrayList<>();
	}

	static class Eval {
		String RNUMBER = "", ONUMBER = "", MNAME = "", EQUALITY = "", EPRICE = "", EATTITUDE = "", ESPEED = "",
				ECOMPLAIN = "", EMESSAGE = "", EADDTIME = "";
	}

	static class Order {
		String ONUMBER, MNUMBER, RNUMBER = "", OPAYMONEY = "", ODELIST = "";
		int status;
		Map<String, String> info = new HashMap<>();               // 发布时的字段
		List<String> photos = new ArrayList<>();
		Map<String, String> quotes = new LinkedHashMap<>();       // 维修厂编号 -> 报价
		List<Map<String, Object>> records = new ArrayList<>();    // 维修记录
	}

	static class Seed {
		Map<String, String> types, version;
		List<Map<String, String>> categories, brands, services, serviceCates;
		List<Shop> shops;
		List<Eval> evaluations;
	}

	final Uploads files;
	final Seed seed;
	final List<Map<String, String>> members = new ArrayList<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Set<String>> collects = new HashMap<>();  // 维修厂编号 -> 收藏它的会员
	final List<Map<String, String>> feedback = new ArrayList<>();

	Api(Path dir) throws IOException {
		seed = new Gson().fromJson(Files.readString(dir.resolve("seed.json")), Seed.class);
		files = new Uploads(dir.resolve("upload"));
	}

	Object handle(String action, Req r) throws IOException {
		switch (action == null ? "" : action) {
			case "10001": return login(r);
			case "10002": return register(r);
			case "10003": return retrieve(r);
			case "10004": return personal(r);
			case "10005": return savePersonal(r);
			case "10006": return ok("成功", seed.categories.stream()
					.sorted(Comparator.comparing(c -> c.get("PCATEGORYLETTER"))).collect(Collectors.toList()));
			case "10007": return ok("成功", seed.brands.stream()
					.filter(b -> b.get("PBRANDID").equals(r.get("PBrandId"))).collect(Collectors.toList()));
			case "10008": return shops(r);
			case "10009": return quotes(r);
			case "10010": return choose(r);
			case "10011": return publish(r);
			case "10012": return myOrders(r);
			case "10013": return completed(r);
			case "10014": return evaluate(r);
			case "10015": {
				Order o = orders.get(r.get("ONumber"));
				return o == null ? no("订单不存在") : ok("成功", o.records);
			}
			case "10016": return status(r);
			case "10017": return details(r);
			case "10018": return collect(r);
			case "10019": return ok("成功", newest(seed.evaluations).stream().map(e -> m("MNAME", e.MNAME,
					"RNAME", shop(e.RNUMBER).RNAME, "EVALUATIONCOUNT", score(e), "EMESSAGE", e.EMESSAGE,
					"EADDTIME", e.EADDTIME)).collect(Collectors.toList()));
			case "10020": return ok("成功", List.of(seed.version));
			case "10021": {
				if (r.get("FCon").isEmpty()) return no("请填写反馈内容");
				feedback.add(Map.of("FCON", r.get("FCon"), "FTYPE", r.get("FType"), "FADDTIME", now()));
				return ok("感谢您的反馈", null);
			}
			case "20001": return quote(r);
			case "20002": return progress(r);
			default: return no(action == null ? "缺少 action 参数" : "未知的接口：" + action);
		}
	}

	// ---------- 会员 ----------

	Object login(Req r) {
		Map<String, String> m = memberByPhone(r.get("MPhone"));
		if (m == null || !m.get("MPASSWORD").equals(r.get("MPassWord"))) return no("手机号或密码错误");
		return ok("登录成功", List.of(memberOut(m, false)));
	}

	Object register(Req r) {
		String phone = r.get("MPhone");
		if (phone.isEmpty() || r.get("MPassWord").isEmpty()) return no("请填写手机号和密码");
		if (memberByPhone(phone) != null) return no("该手机号已注册");
		int id = members.size() + 1;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("MID", "" + id);
		m.put("MNUMBER", "M" + (10000 + id));
		m.put("MNAME", phone);
		m.put("MSEX", "0");
		m.put("MPHONE", phone);
		m.put("MPASSWORD", r.get("MPassWord"));
		m.put("MAGE", "");
		m.put("MHEADIMG", "");
		m.put("MREGISTRATIONTIME", now());
		m.put("MISCANCELLATION", "0");
		m.put("MGRADENAME", "普通会员");
		m.put("MGRADEID", "1");
		for (String k : CAR) m.put(k, "");
		members.add(m);
		return ok("注册成功", null);
	}

	Object retrieve(Req r) {
		Map<String, String> m = memberByPhone(r.get("MPhone"));
		if (m == null) return no("该手机号未注册");
		if (r.get("MPassWord").isEmpty()) return no("请填写新密码");
		m.put("MPASSWORD", r.get("MPassWord"));
		return ok("密码已重置", null);
	}

	Object personal(Req r) {
		Map<String, String> m = member(r.get("MNumber"));
		return m == null ? no("会员不存在") : ok("成功", List.of(memberOut(m, true)));
	}

	Object savePersonal(Req r) throws IOException {
		Map<String, String> m = member(r.get("MNumber"));
		if (m == null) return no("会员不存在");
		String[][] keys = {{"MName", "MNAME"}, {"MSex", "MSEX"}, {"MPhone", "MPHONE"}, {"MAge", "MAGE"},
				{"CPlateNumber", "CPLATENUMBER"}, {"CCategoryId", "CCATEGORYID"}, {"CBrandId", "CBRANDID"},
				{"CCategoryName", "CCATEGORYNAME"}, {"CBrandName", "CBRANDNAME"}};
		for (String[] k : keys) {
			if (r.f.containsKey(k[0])) m.put(k[1], r.get(k[0]));
		}
		Part img = r.files.get("MHeadImg");
		if (img != null && "1".equals(r.get("IsUpdImg"))) {
			m.put("MHEADIMG", files.save(img));
			return ok("保存成功", m.get("MHEADIMG"));
		}
		return ok("保存成功", null);
	}

	Map<String, String> memberOut(Map<String, String> m, boolean withCar) {
		Map<String, String> out = new LinkedHashMap<>(m);
		out.put("MORDER", "" + orders.values().stream().filter(o -> o.MNUMBER.equals(m.get("MNUMBER"))).count());
		if (!withCar) for (String k : CAR) out.remove(k);
		return out;
	}

	Map<String, String> member(String number) {
		return members.stream().filter(m -> m.get("MNUMBER").equals(number)).findFirst().orElse(null);
	}

	Map<String, String> memberByPhone(String phone) {
		return members.stream().filter(m -> m.get("MPHONE").equals(phone)).findFirst().orElse(null);
	}

	// ---------- 维修厂 ----------

	Object shops(Req r) {
		String area = r.get("AddressKey");
		int type = num(r.get("TypeKey"), 0), sort = num(r.get("OrderKey"), 0), page = Math.max(1, num(r.get("Page"), 1));
		Double lon = dbl(r.get("Lon")), lat = dbl(r.get("Lat"));
		List<Shop> list = seed.shops.stream()
				.filter(s -> area.isEmpty() || area.equals("500000") || area.equals(s.AREA))
				.filter(s -> type < 1 || type > 5 || s.TYPE == type
						|| type == 5 && collects.getOrDefault(s.RNUMBER, Set.of()).contains(r.get("MNumber")))
				.collect(Collectors.toList());
		if (sort == 1 && lon != null && lat != null) list.sort(Comparator.comparingDouble(s -> km(lon, lat, s)));
		if (sort == 2) list.sort(Comparator.comparingDouble((Shop s) -> stars(s)).reversed());
		if (sort == 3) list.sort(Comparator.comparingInt((Shop s) -> s.ORDERS).reversed());
		return ok("成功", list.stream().skip((long) (page - 1) * PAGE).limit(PAGE).map(s -> m("RNUMBER", s.RNUMBER,
				"MENUMBER", s.MENUMBER, "RSMALLPICTURE", s.PICTURE, "RNAME", s.RNAME, "RADDRESS", s.RADDRESS,
				"EVALUATIONCOUNT", fmt(stars(s)), "ORDERCOUNT", "" + s.ORDERS,
				"DISTANCE", distance(r.get("Lon"), r.get("Lat"), s))).collect(Collectors.toList()));
	}

	Object details(Req r) {
		Shop s = shop(r.get("RNumber"));
		if (s == null) return m("Code", 0, "msg", "维修厂不存在");
		Set<String> c = collects.getOrDefault(s.RNUMBER, Set.of());
		List<Map<String, String>> sv = pick(seed.services, "RServiceId", s.SERVICES);
		List<Map<String, String>> sc = pick(seed.serviceCates, "RServiceCateId", s.CATES);
		Map<String, Object> shop = m("RNUMBER", s.RNUMBER, "MENUMBER", s.MENUMBER, "RNAME", s.RNAME,
				"RADDRESS", s.RADDRESS, "EVALUATIONCOUNT", fmt(stars(s)), "ORDERCOUNT", "" + s.ORDERS,
				"ISCOLLECTION", c.contains(r.get("MNumber")) ? "1" : "0", "RPHONE", s.RPHONE,
				"RSERVICETYPENAME", sv.stream().map(x -> x.get("RServiceName")).collect(Collectors.joining(" ")),
				"RSERVICECATENAME", sc.stream().map(x -> x.get("RServiceCateName")).collect(Collectors.joining(" ")),
				"COLLECTIONCOUNT", "" + c.size(), "RBIGPICTURE", s.PICTURE, "RTYPENAME", seed.types.get("" + s.TYPE));
		List<Map<String, Object>> ev = newest(seed.evaluations).stream().filter(e -> e.RNUMBER.equals(s.RNUMBER))
				.map(e -> m("EADDTIME", e.EADDTIME, "EMESSAGE", e.EMESSAGE, "EVALUATIONCOUNT", score(e)))
				.collect(Collectors.toList());
		return m("Code", 1, "msg", "成功", "Obj",
				m("RepairShop", List.of(shop), "RService", sv, "RServiceCate", sc, "Evaluation", ev));
	}

	Object collect(Req r) {
		if (member(r.get("MNumber")) == null) return no("请先登录");
		Shop s = shop(r.get("RNumber"));
		if (s == null) return no("维修厂不存在");
		Set<String> c = collects.computeIfAbsent(s.RNUMBER, k -> new LinkedHashSet<>());
		if (c.remove(r.get("MNumber"))) return ok("已取消收藏", null);
		c.add(r.get("MNumber"));
		return ok("收藏成功", null);
	}

	Shop shop(String number) {
		return seed.shops.stream().filter(s -> s.RNUMBER.equals(number)).findFirst().orElse(null);
	}

	// 星级：有评分的评价时取它们的平均，否则用种子里的星级
	double stars(Shop s) {
		List<Integer> sc = seed.evaluations.stream().filter(e -> e.RNUMBER.equals(s.RNUMBER) && !score(e).isEmpty())
				.map(e -> Integer.parseInt(score(e))).collect(Collectors.toList());
		return sc.isEmpty() ? s.STARS : sc.stream().mapToInt(i -> i).average().getAsDouble();
	}

	// 一条评价的星数：四项评分的平均，取整；没有评分时为 ""
	static String score(Eval e) {
		Double q = dbl(e.EQUALITY), p = dbl(e.EPRICE), a = dbl(e.EATTITUDE), s = dbl(e.ESPEED);
		if (q == null || p == null || a == null || s == null) return "";
		return "" + Math.round((q + p + a + s) / 4);
	}

	// ---------- 订单 ----------

	Object publish(Req r) throws IOException {
		Map<String, String> m = member(r.get("MNumber"));
		if (m == null) return no("请先登录");
		boolean toShop = "1".equals(r.get("DemandType"));
		Shop s = toShop ? shop(r.get("RNumber")) : null;
		if (toShop && s == null) return no("维修厂不存在");
		Order o = new Order();
		o.ONUMBER = "O" + (10000 + orders.size() + 1);
		o.MNUMBER = m.get("MNUMBER");
		o.info.putAll(r.f);
		o.info.put("OADDTIME", now());
		o.status = toShop ? 6 : 0;
		o.RNUMBER = toShop ? s.RNUMBER : "";
		int n = num(r.get("PhotoCount"), 0);
		for (int i = 0; i < n; i++) {
			Part p = r.files.get("Photo" + i);
			if (p != null) o.photos.add(files.save(p));
		}
		orders.put(o.ONUMBER, o);
		return ok(toShop ? "预约成功" : "发布成功，请等待报价", null);
	}

	Object quotes(Req r) {
		Order o = orders.get(r.get("ONumber"));
		if (o == null) return no("订单不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		o.quotes.forEach((rn, money) -> {
			Shop s = shop(rn);
			list.add(m("LON", "" + s.LON, "LAT", "" + s.LAT, "RNUMBER", s.RNUMBER, "MENUMBER", s.MENUMBER,
					"RNAME", s.RNAME, "RADDRESS", s.RADDRESS,
					"DISTANCE", distance(o.info.get("Lon"), o.info.get("Lat"), s), "OESTIMATEMONEY", money));
		});
		return ok("成功", list);
	}

	Object choose(Req r) {
		Order o = orders.get(r.get("ONumber"));
		if (o == null) return no("订单不存在");
		if (o.status != 1) return no("该订单当前不能选择报价");
		if (!o.quotes.containsKey(r.get("RNumber"))) return no("该维修厂没有报价");
		o.RNUMBER = r.get("RNumber");
		o.status = 2;
		return ok("下单成功", null);
	}

	Object myOrders(Req r) {
		if (member(r.get("MNumber")) == null) return no("请先登录");
		int st = num(r.get("OStatus"), -1), page = Math.max(1, num(r.get("Page"), 1));
		Set<Integer> want = st == 97 ? Set.of(0, 1, 2, 3, 4, 6) : st == 98 ? Set.of(9) : Set.of(st);
		List<Order> list = new ArrayList<>(orders.values());
		Collections.reverse(list);
		return ok("成功", list.stream().filter(o -> o.MNUMBER.equals(r.get("MNumber")) && want.contains(o.status))
				.skip((long) (page - 1) * PAGE).limit(PAGE).map(o -> {
					Shop s = shop(o.RNUMBER);
					return m("ONUMBER", o.ONUMBER, "RNAME", s == null ? "" : s.RNAME, "RPHONE", s == null ? "" : s.RPHONE,
							"RNUMBER", o.RNUMBER, "MENUMBER", s == null ? "" : s.MENUMBER,
							"OBESPEAK", o.info.getOrDefault("OBespeak", ""), "ONOWADDRESS", o.info.getOrDefault("ONowAddress", ""),
							"OCARINFO", o.info.getOrDefault("OCarInfo", ""), "RADDRESS", s == null ? "" : s.RADDRESS,
							"OSTATUS", "" + o.status);
				}).collect(Collectors.toList()));
	}

	Object completed(Req r) {
		Order o = orders.get(r.get("ONumber"));
		if (o == null || !o.MNUMBER.equals(r.get("MNumber"))) return no("订单不存在");
		Shop s = shop(o.RNUMBER);
		if (s == null) return no("该订单没有维修厂");
		Eval e = evalOf(o);
		return ok("成功", m("RepairShop", List.of(m("EVALUATIONCOUNT", fmt(stars(s)), "ODELIST", o.ODELIST,
				"OPAYMONEY", o.OPAYMONEY, "ORDERCOUNT", "" + s.ORDERS, "RNAME", s.RNAME, "RPHONE", s.RPHONE)),
				"Evaluation", e == null ? List.of() : List.of(m("EATTITUDE", e.EATTITUDE, "ECOMPLAIN", e.ECOMPLAIN,
						"EMESSAGE", e.EMESSAGE, "EPRICE", e.EPRICE, "EQUALITY", e.EQUALITY, "ESPEED", e.ESPEED))));
	}

	Object evaluate(Req r) {
		Order o = orders.get(r.get("ONumber"));
		if (o == null || !o.MNUMBER.equals(r.get("MNumber"))) return no("这不是您的订单");
		if (o.status != 5) return no("订单未完成，不能评价");
		Eval e = evalOf(o);
		boolean isNew = e == null;
		if (isNew) {
			e = new Eval();
			e.RNUMBER = o.RNUMBER;
			e.ONUMBER = o.ONUMBER;
			e.MNAME = member(o.MNUMBER).get("MNAME");
		}
		switch (r.get("Type")) {
			case "2":
				String q = r.get("Quality"), p = r.get("Price"), a = r.get("Attitude"), s = r.get("Speed");
				if (dbl(q) == null || dbl(p) == null || dbl(a) == null || dbl(s) == null) return no("请给出四项评分");
				e.EQUALITY = q;
				e.EPRICE = p;
				e.EATTITUDE = a;
				e.ESPEED = s;
				break;
			case "0":
				e.ECOMPLAIN = r.get("Complaint");
				break;
			case "1":
				e.EMESSAGE = r.get("Msg");
				break;
			default:
				return no("评价类型不对");
		}
		e.EADDTIME = now();
		if (isNew) seed.evaluations.add(e);
		return ok("评价成功", null);
	}

	Eval evalOf(Order o) {
		return seed.evaluations.stream().filter(e -> e.ONUMBER.equals(o.ONUMBER)).findFirst().orElse(null);
	}

	// 最新的在前（同一时间的，后加的在前）
	static List<Eval> newest(List<Eval> evals) {
		List<Eval> list = new ArrayList<>(evals);
		Collections.reverse(list);
		list.sort(Comparator.comparing((Eval e) -> e.EADDTIME).reversed());
		return list;
	}

	Object status(Req r) {
		Order o = orders.get(r.get("ONumber"));
		if (o == null) return no("订单不存在");
		if ("9".equals(r.get("NowStatus"))) {
			if (!Set.of(0, 1, 2, 6).contains(o.status)) return no("该订单当前不能取消");
			o.status = 9;
			return ok("订单已取消", null);
		}
		if ("4".equals(r.get("NowStatus"))) {
			if (o.status != 4) return no("该订单当前不能付款");
			Double money = dbl(r.get("MoneyPay"));
			if (money == null || money <= 0) return no("请输入正确的金额");
			o.OPAYMONEY = r.get("MoneyPay");
			o.status = 5;
			shop(o.RNUMBER).ORDERS++;
			return ok("付款成功", null);
		}
		return no("不支持的订单状态");
	}

	// ---------- 维修厂一侧（App 不调用，测试扮演维修厂） ----------

	Object quote(Req r) {
		Order o = orders.get(r.get("ONumber"));
		Shop s = shop(r.get("RNumber"));
		if (o == null || s == null) return no("订单或维修厂不存在");
		if (o.status != 0 && o.status != 1) return no("该订单不在询价中");
		Double money = dbl(r.get("Money"));
		if (money == null || money <= 0) return no("报价金额不对");
		o.quotes.put(s.RNUMBER, r.get("Money"));
		o.status = 1;
		return ok("报价成功", null);
	}

	Object progress(Req r) throws IOException {
		Order o = orders.get(r.get("ONumber"));
		Shop s = shop(r.get("RNumber"));
		if (o == null || s == null) return no("订单或维修厂不存在");
		if (!s.RNUMBER.equals(o.RNUMBER)) return no("这不是该维修厂的订单");
		int from = o.status, to = num(r.get("OStatus"), -1);
		boolean move = from == 6 && to == 2 || from == 2 && to == 3 || from == 3 && to == 4 || from == to && to >= 2 && to <= 4;
		if (!move) return no("订单状态不能从 " + from + " 变为 " + to);
		int rs = num(r.get("RStatus"), -1);
		if (rs < 0 || rs > 4) return no("维修记录状态不对");
		o.status = to;
		o.records.add(m("RREPAIRERNAME", r.get("RRepairerName"), "RADDTIME", now(), "RSTATUS", "" + rs));
		Part d = r.files.get("Delist");
		if (d != null) o.ODELIST = files.save(d);
		return ok("成功", null);
	}

	// ---------- 工具 ----------

	static Map<String, Object> ok(String msg, Object obj) {
		return m("Code", 1, "Msg", msg, "Obj", obj);
	}

	static Map<String, Object> no(String msg) {
		return m("Code", 0, "Msg", msg);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Map<String, String>> pick(List<Map<String, String>> all, String key, List<String> ids) {
		return all.stream().filter(x -> ids.contains(x.get(key))).collect(Collectors.toList());
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Double dbl(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isFinite(d) ? d : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String fmt(double v) {
		return v == Math.rint(v) ? "" + (long) v : String.format(Locale.ROOT, "%.1f", v);
	}

	// 两点间的球面距离（km）
	static double km(double lon, double lat, Shop s) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.LAT);
		double dp = p2 - p1, dl = Math.toRadians(s.LON - lon);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	static String distance(String lon, String lat, Shop s) {
		Double x = lon == null ? null : dbl(lon), y = lat == null ? null : dbl(lat);
		return x == null || y == null ? "" : String.format(Locale.ROOT, "%.2f", km(x, y, s));
	}

	/** 上传的文件放在临时目录里；/upload/NAME 先找它，再找 stubs/server/upload/ */
	static class Uploads {
		final Path seedDir, tmpDir;
		int count;

		Uploads(Path seedDir) throws IOException {
			this.seedDir = seedDir;
			tmpDir = Files.createTempDirectory("stubserver-upload");
			tmpDir.toFile().deleteOnExit();
		}

		String save(Part p) throws IOException {
			String ext = p.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? p.filename.substring(p.filename.lastIndexOf('.')).toLowerCase() : "";
			String name = "u" + (++count) + "_" + System.currentTimeMillis() + ext;
			Path f = tmpDir.resolve(name);
			Files.write(f, p.data);
			f.toFile().deleteOnExit();
			return "/upload/" + name;
		}

		Path find(String name) {
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
			for (Path d : new Path[]{tmpDir, seedDir}) {
				Path f = d.resolve(name);
				if (Files.isRegularFile(f)) return f;
			}
			return null;
		}
	}
}
