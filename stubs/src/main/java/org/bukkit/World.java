// Stand-in for Bukkit's World: its entities and loaded chunks.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class World {
	final List<Entity> entities = new ArrayList<>();
	final Map<String, Chunk> chunks = new LinkedHashMap<>();

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> living = new ArrayList<>();
		for (Entity entity : entities)
			if (entity instanceof LivingEntity)
				living.add((LivingEntity) entity);
		return living;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	/**
	 * Counts only chunks something was spawned in; Bukkit also loads chunks around players.
	 */
	public Chunk[] getLoadedChunks() {
		return chunks.values().toArray(new Chunk[0]);
	}
}
