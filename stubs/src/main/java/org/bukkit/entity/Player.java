// Stand-in for Bukkit's Player: an op, a holder of one permission, or neither.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private final String permission;

	public Player(String name, String permission) {
		this.name = name;
		this.permission = permission;
	}

	public boolean isOp() {
		return "op".equals(permission);
	}

	public boolean hasPermission(String permissionName) {
		return permissionName.equals(permission);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
