/*
 * Converts server group protocol objects into local Group models. Scalar fields are copied
 * directly, and the member list is serialized to a JSON string with Jackson. getGroupData applies
 * that conversion to each element of a list and indexes the results by group id.
 */
package com.zallevan.officehelper.activity.message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.protocol.result.GroupPro;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupData {

	public static Group getGroup(GroupPro groupPro) {
		Group group = new Group();
		group.setName(groupPro.getName());
		group.setId(groupPro.getId());
		group.setAdminId(groupPro.getAdminId());
		group.setIcon(groupPro.getIcon());
		group.setCreateTime(groupPro.getCreateTime());
		group.setIntro(groupPro.getIntro());
		try {
			ObjectMapper om = new ObjectMapper();
			StringWriter resultString = new StringWriter();
			// If serialization throws IOException, the stack trace is printed and the Group is
			// still returned, with setMembers never called.
			om.writeValue(resultString, groupPro.getMembers());
			group.setMembers(resultString.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return group;
	}

	public static Map<String, Group> getGroupData(List<GroupPro> groups) {
		Map<String, Group> groupMap = new HashMap<String, Group>();
		for (GroupPro pro : groups) {
			Group group = getGroup(pro);
			// Groups sharing an id overwrite one another, so the later element in the input list
			// wins.
			groupMap.put(group.getId(), group);
		}
		return groupMap;
	}
}
