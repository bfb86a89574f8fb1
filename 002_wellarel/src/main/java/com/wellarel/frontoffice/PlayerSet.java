/*
 * Holds the players a document follows as (PlayerSeason id, name) pairs. They are persisted under
 * the document's "players" DataTree, where each Item's name is the id as decimal text and its data
 * is the player name. One constructor loads the pairs from the tree and save writes them back. The
 * list-style methods pass straight through to an ArrayList, so order and duplicates are kept
 * exactly as added.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastscout.documents.Document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerSet
{
	public static final String PLAYERS = "players";

	/**
	 * Equality and hashCode both use the PlayerSeason id and the name. Two entries with the same
	 * id but different names are therefore different players.
	 */
	public static class Player
	{
		private int psid;
		private String name;

		public Player(int psid, String name)
		{
			this.psid = psid;
			this.name = name;
		}

		/**
		 * Integer.parseInt throws NumberFormatException if a stored Item's name is not a decimal
		 * integer.
		 */
		Player(Item item)
		{
			psid = Integer.parseInt(item.getName());
			name = (String) item.getData();
		}

		public int getPSId()
		{
			return psid;
		}

		public String getName()
		{
			return name;
		}

		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;

			Player player = (Player) o;

			if(psid != player.psid) return false;
			if(name != null ? !name.equals(player.name) : player.name != null) return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = psid;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}
	}

	private List<Player> players = new ArrayList<Player>();

	/**
	 * A document with no "players" tree gives an empty set, and any non-Item entries in the tree
	 * are skipped.
	 */
	public PlayerSet(Document document)
	{
		DataTree playerData = document.getData().getDataTree(PLAYERS);
		if(playerData != null)
		{
			for(Object item : playerData)
			{
				if(item instanceof Item) players.add(new Player((Item) item));
			}
		}
	}

	public PlayerSet()
	{
	}

	/**
	 * Each player is written keyed by its id, then every stored Item that does not equal a current
	 * player is removed. For example, stored {12:"A", 15:"B"} with players [12 "A"] writes 12 and
	 * then deletes 15.
	 */
	public void save(Document document)
	{
		DataTree playerData = document.getData().putDataTree(PLAYERS);

		for(Player p : players)
		{
			playerData.put(Integer.toString(p.getPSId()), p.getName());
		}
		for(Object o : playerData)
		{
			if(o instanceof Item)
			{
				if(!this.players.contains(new Player((Item) o)))
				{
					playerData.remove(((Item)o).getName());
				}
			}
		}
	}

	public void add(int id, String name)
	{
		add(new Player(id, name));
	}

	public void add(int index, Player element)
	{
		players.add(index, element);
	}

	public boolean add(Player o)
	{
		return players.add(o);
	}

	public void clear()
	{
		players.clear();
	}

	public boolean contains(Object o)
	{
		return players.contains(o);
	}

	public Player get(int index)
	{
		return players.get(index);
	}

	public int indexOf(Object o)
	{
		return players.indexOf(o);
	}

	public boolean isEmpty()
	{
		return players.isEmpty();
	}

	public Iterator<Player> iterator()
	{
		return players.iterator();
	}

	public Player remove(int index)
	{
		return players.remove(index);
	}

	public boolean remove(Object o)
	{
		return players.remove(o);
	}

	public Player set(int index, Player element)
	{
		return players.set(index, element);
	}

	public int size()
	{
		return players.size();
	}

	/**
	 * The ids come back in list order, including duplicates.
	 */
	public List<Integer> getPlayerPSIds()
	{
		List<Integer> result = new ArrayList<Integer>(players.size());
		for(Player p : players) result.add(p.getPSId());
		return result;
	}

	public List<String> getPlayerNames()
	{
		List<String> result = new ArrayList<String>(players.size());
		for(Player p : players) result.add(p.getName());
		return result;
	}

	/**
	 * Returns the first player whose name matches exactly, or null when none does.
	 */
	public Player find(String playerName)
	{
		for(Player p : players)
		{
			if(p.getName().equals(playerName))
			{
				return p;
			}
		}
		return null;
	}
}
