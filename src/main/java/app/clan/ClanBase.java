/*
 * Empty base type for the clan records; declares no fields or methods.
 */
package app.clan;

public class ClanBase {
}
