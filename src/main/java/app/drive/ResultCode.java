/*
 * Lists the outcomes a cloud request can record; CloudFile starts each request at Success.
 */
package app.drive;

public enum ResultCode
{
	Success,
	GenericError,
	ServerError,
	AuthPermissions,
	RateLimited,
	Missing,
}
