/*
 * Holds display data for one circle entry: an int image value, name, position, location and push
 * message strings, and an int array of push images. Values are set through the six-argument
 * constructor or the setters and read back through the matching getters.
 */
package com.valvadex.wedoli;

public class Circle
{
	private int circle_usr_image;
	private String circle_user_name;
	private String circle_user_positon;
	private String circle_user_locationcircle;
	private String circle_user_push_message;
	/**
	 * The array is stored and returned by reference with no copy. Changes made through the
	 * getter's result, or through the caller's original array, show up in this object.
	 */
	private int[] circle_user_push_image;
	public int getCircle_usr_image()
	{
		return circle_usr_image;
	}
	public void setCircle_usr_image(int circle_usr_image)
	{
		this.circle_usr_image = circle_usr_image;
	}
	public String getCircle_user_name()
	{
		return circle_user_name;
	}
	public void setCircle_user_name(String circle_user_name)
	{
		this.circle_user_name = circle_user_name;
	}
	public String getCircle_user_positon()
	{
		return circle_user_positon;
	}
	public void setCircle_user_positon(String circle_user_positon)
	{
		this.circle_user_positon = circle_user_positon;
	}
	public String getCircle_user_locationcircle()
	{
		return circle_user_locationcircle;
	}
	public void setCircle_user_locationcircle(String circle_user_locationcircle)
	{
		this.circle_user_locationcircle = circle_user_locationcircle;
	}
	public String getCircle_user_push_message()
	{
		return circle_user_push_message;
	}
	public void setCircle_user_push_message(String circle_user_push_message)
	{
		this.circle_user_push_message = circle_user_push_message;
	}
	public int[] getCircle_user_push_image()
	{
		return circle_user_push_image;
	}
	public void setCircle_user_push_image(int[] circle_user_push_image)
	{
		this.circle_user_push_image = circle_user_push_image;
	}
	
	
	public Circle(int circle_usr_image, String circle_user_name, String circle_user_positon, String circle_user_locationcircle, String circle_user_push_message, int[] circle_user_push_image)
	{
		super();
		this.circle_usr_image = circle_usr_image;
		this.circle_user_name = circle_user_name;
		this.circle_user_positon = circle_user_positon;
		this.circle_user_locationcircle = circle_user_locationcircle;
		this.circle_user_push_message = circle_user_push_message;
		this.circle_user_push_image = circle_user_push_image;
	}
	/**
	 * Leaves every String and the array null, and the int at 0, until the setters run.
	 */
	public Circle()
	{
		super();
	}
	
	
	
}
