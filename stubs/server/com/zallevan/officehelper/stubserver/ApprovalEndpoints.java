package com.zallevan.officehelper.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The approval server (PA_SERVER_ADDR): requests of seven kinds go to a chain of approvers in
 * order; the next approver sees a request waiting once the one before has agreed, a rejection ends
 * it, and an approver may hand the request on to someone outside the chain.
 */
public final class ApprovalEndpoints {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Kinds as the forms send them: 0 custom, 1 leave, 2 overtime, 3 field work, 4 trip, 5/6 reimbursement/purchase. */
	private static final String[] TITLES = {"", "请假申请", "加班申请", "外勤申请", "出差申请", "报销申请", "采购申请"};

	/** One approver in the chain; the fields are the keys of the app's ApproverListObject. */
	public static class Node {
		public String account;
		public String name;
		public int number;
		public int status; // 0 待审批 1 同意 2 驳回 3 授权转让
		public String result;
		public long ratifyTime;
	}

	public static class Approval {
		public int id;
		public int type;
		public String name;
		public String remark;
		public String creator;
		public String creatorName;
		public long createTime;
		/** The form's content as it sent it (a JSON text), null for a custom request. */
		public String json;
		public final List<Node> nodes = new ArrayList<Node>();

		/** 0 pending, 1 agreed by the whole chain, 2 rejected. */
		public int status() {
			boolean allAgreed = true;
			for (Node node : nodes) {
				if (node.status == 2) {
					return 2;
				}
				if (node.status == 0) {
					allAgreed = false;
				}
			}
			return allAgreed ? 1 : 0;
		}

		/** The approver whose turn it is, or null when the request is decided. */
		public Node current() {
			if (status() != 0) {
				return null;
			}
			for (Node node : nodes) {
				if (node.status == 0) {
					return node;
				}
			}
			return null;
		}

		Node nodeOf(String account) {
			Node found = null;
			for (Node node : nodes) {
				if (node.account.equals(account)) {
					found = node;
				}
			}
			return found;
		}
	}

	public static class State {
		public final List<Approval> approvals = new ArrayList<Approval>();
		private int nextId = 1;

		public synchronized Approval find(int id) {
			for (Approval approval : approvals) {
				if (approval.id == id) {
					return approval;
				}
			}
			return null;
		}
	}

	private ApprovalEndpoints() {
	}

	static void register(final OfficeServer server) {
		final Store store = server.store();
		final State state = store.area(State.class);

		server.route("/saa/smart/approval/saveOrUpdateApproval", req -> {
			Store.User user = req.requireUser();
			int type = req.intParam("type", -1);
			if (type < 0 || type >= TITLES.length) {
				return Reply.fail("审批类型错误");
			}
			String name = req.param("name", "").trim();
			if (type == 0 && name.isEmpty()) {
				return Reply.fail("标题不能为空");
			}
			if (type != 0 && req.param("json", "").isEmpty()) {
				return Reply.fail("申请内容不能为空");
			}
			List<Node> nodes = parseApprovers(store, user, req.param("approvers", ""));
			synchronized (state) {
				Approval approval = new Approval();
				approval.id = state.nextId++;
				approval.type = type;
				approval.name = type == 0 ? name : user.name + "的" + TITLES[type];
				approval.remark = req.param("remark", "");
				approval.creator = user.id;
				approval.creatorName = user.name;
				approval.createTime = System.currentTimeMillis();
				approval.json = req.param("json");
				approval.nodes.addAll(nodes);
				state.approvals.add(approval);
			}
			return Reply.ok();
		});

		server.route("/saa/smart/approval/findApprovalListByCreatorId", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (Approval approval : state.approvals) {
					if (approval.creator.equals(user.id)) {
						rows.add(0, row(approval, approval.status()));
					}
				}
			}
			return Reply.ok(rows);
		});

		server.route("/saa/smart/approval/findApprovalListByApprover", req -> {
			Store.User user = req.requireUser();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				for (Approval approval : state.approvals) {
					Node mine = approval.nodeOf(user.id);
					// a request reaches an approver when it is his turn; those he has dealt with stay listed
					if (mine != null && (mine.status != 0 || mine == approval.current())) {
						rows.add(0, row(approval, mine.status));
					}
				}
			}
			return Reply.ok(rows);
		});

		server.route("/saa/smart/approval/findApproval", req -> {
			Store.User user = req.requireUser();
			synchronized (state) {
				Approval approval = state.find(req.intParam("id", -1));
				if (approval == null) {
					return Reply.fail("审批不存在");
				}
				if (!approval.creator.equals(user.id) && approval.nodeOf(user.id) == null) {
					return Reply.fail("无权查看该审批");
				}
				return Reply.ok(detail(approval));
			}
		});

		server.route("/saa/smart/approval/ratifyApproval", req -> {
			Store.User user = req.requireUser();
			int status = req.intParam("status", -1);
			synchronized (state) {
				Approval approval = state.find(req.intParam("id", -1));
				if (approval == null) {
					return Reply.fail("审批不存在");
				}
				Node node = approval.current();
				if (node == null || !node.account.equals(user.id)) {
					return Reply.fail("当前不是您审批");
				}
				if (status == 3) {
					Store.User to = store.users.get(req.param("toAccount", ""));
					if (to == null) {
						return Reply.fail("授权人不存在");
					}
					if (to.id.equals(approval.creator)) {
						return Reply.fail("授权人不能是创建者");
					}
					if (approval.nodeOf(to.id) != null) {
						return Reply.fail("授权人在审批列表已存在");
					}
					Node next = new Node();
					next.account = to.id;
					next.name = to.name;
					next.number = node.number + 1;
					for (Node later : approval.nodes) {
						if (later.number > node.number) {
							later.number++;
						}
					}
					approval.nodes.add(approval.nodes.indexOf(node) + 1, next);
				} else if (status != 1 && status != 2) {
					return Reply.fail("审批状态错误");
				}
				node.status = status;
				node.result = req.param("result", "");
				node.ratifyTime = System.currentTimeMillis();
			}
			return Reply.ok();
		});
	}

	/** "id&order;id&order" in order; each approver a user other than the creator, once. */
	private static List<Node> parseApprovers(Store store, Store.User creator, String text) {
		List<Node> nodes = new ArrayList<Node>();
		for (String part : text.split(";")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String account = part.split("&")[0].trim();
			Store.User approver = store.users.get(account);
			if (approver == null) {
				throw new Reply.Failure("审批人不存在：" + account);
			}
			if (approver.id.equals(creator.id)) {
				throw new Reply.Failure("审批人和创建者不能相同！");
			}
			for (Node node : nodes) {
				if (node.account.equals(approver.id)) {
					throw new Reply.Failure("审批人重复！");
				}
			}
			Node node = new Node();
			node.account = approver.id;
			node.name = approver.name;
			node.number = nodes.size() + 1;
			nodes.add(node);
		}
		if (nodes.isEmpty()) {
			throw new Reply.Failure("审批人不能为空");
		}
		return nodes;
	}

	/** A list row (MyDoObject). */
	private static Map<String, Object> row(Approval approval, int status) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", approval.id);
		row.put("type", approval.type);
		row.put("status", status);
		row.put("name", approval.name);
		row.put("creator", approval.creator);
		row.put("creatorName", approval.creatorName);
		row.put("createTime", approval.createTime);
		return row;
	}

	/** The detail (DetailDataObj): the common part, the chain and the content of the request's kind. */
	private static Map<String, Object> detail(Approval approval) throws IOException {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("name", approval.name);
		data.put("createTime", approval.createTime);
		data.put("remark", approval.remark);
		data.put("approverList", approval.nodes);
		JsonNode json = approval.json == null ? MAPPER.createObjectNode() : MAPPER.readTree(approval.json);
		if (approval.type >= 1 && approval.type <= 3) {
			Map<String, Object> complex = new LinkedHashMap<String, Object>();
			complex.put("type", approval.type);
			complex.put("name", json.path("name").asText());
			complex.put("other", json.path("other").asText());
			complex.put("startTime", json.path("startTime").asLong());
			complex.put("endTime", json.path("endTime").asLong());
			data.put("complex", complex);
		} else if (approval.type == 4) {
			Map<String, Object> evection = new LinkedHashMap<String, Object>();
			evection.put("startAddress", json.path("startAddress").asText());
			evection.put("endAddress", json.path("endAddress").asText());
			evection.put("showStartTime", showTime(json.path("startTime").asLong()));
			evection.put("showEndTime", showTime(json.path("endTime").asLong()));
			// legs as "n&place&time&n;"
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (String leg : json.path("data").asText().split(";")) {
				String[] f = leg.split("&");
				if (f.length < 3) {
					continue;
				}
				long reach = parseLong(f[2]);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", items.size() + 1);
				item.put("number", (int) parseLong(f[0]));
				item.put("name", f[1]);
				item.put("reachTime", reach);
				item.put("showReachTime", showTime(reach));
				item.put("evectionId", approval.id);
				items.add(item);
			}
			evection.put("items", items);
			data.put("evection", evection);
		} else if (approval.type == 5 || approval.type == 6) {
			Map<String, Object> finance = new LinkedHashMap<String, Object>();
			finance.put("name", json.path("name").asText());
			finance.put("other", json.path("other").asText());
			// items as "amount&name&purpose&index;"
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (String entry : json.path("data").asText().split(";")) {
				String[] f = entry.split("&");
				if (f.length < 3) {
					continue;
				}
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("name", f[1]);
				item.put("price", f[0]);
				item.put("result", f[2]);
				items.add(item);
			}
			finance.put("items", items);
			data.put("finance", finance);
		}
		return data;
	}

	private static String showTime(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(time));
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
