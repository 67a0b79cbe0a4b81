package com.brilerel.robot.entity;

/**
 * Value type of the map editors' room-name table (room id to entry). The editors only create the
 * table, so this type has no members.
 */
public class RoomNameInfo {
}
