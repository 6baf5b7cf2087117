/*
 * Names the LocalSkill table and its skill, level, timestamp and token columns.
 */
package se.zenroza.bt;

public class StructSkill {

	public static final String TABLE_NAME = "LocalSkill";
	
	public static final String SKILLTYPEID	= "ussSkillID";
	public static final String LEVEL 		= "ussLevel";
	public static final String TIMESTAMP	= "ussTS";
	public static final String TOKEN 		= "ussToken";

}
