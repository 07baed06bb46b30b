/*
 * Opens an installed mail or sharing app with the given recipients, body and subject by starting
 * an Android intent, so the user finishes and sends the message there. Overloads that take an
 * address or array do nothing when StringUtil.isBlank reports the address blank or the array is
 * null. When no app can handle the intent, a failure toast is shown through Util.sendToast and
 * nothing else happens.
 */
package com.zallevan.officehelper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zallevan.officehelper.R;

public class MailUtil
{
	
	public static void sendMailTo(Context context,String emailTo)
	{
	    if(!StringUtil.isBlank(emailTo))
	    {
	        try
            {
                // A mailto: URI with ACTION_SENDTO limits the choice to apps that handle email
                // addresses.
                Uri uri = Uri.parse("mailto:" + emailTo);  
                Intent intent = new Intent( android.content.Intent.ACTION_SENDTO,uri); 
                context.startActivity(intent); 
            }
            catch (ActivityNotFoundException e)
            {
                Util.sendToast(R.string.send_mail_failed);
            }  
	    }
	}
	public static void sendMailTo(Context context,String emailTo,String mailBody)
	{
	    if(!StringUtil.isBlank(emailTo))
        {
            try  
            {  
                    // ACTION_SEND with type text/plain is offered to any app that accepts plain
                    // text, not only mail apps.
                    Intent intent = new Intent(Intent.ACTION_SEND);    
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo } ); 
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);  
                    String type = "text/plain";    
                    intent.setType(type);    
                    context.startActivity(intent);   
            }  
            catch(ActivityNotFoundException e)  
            {  
                Util.sendToast(R.string.send_mail_failed); 
            }  
        }
	}
	
	
	public static void sendMail(Context context,String mailBody)
	{
	    try  
        {  
                // A bare mailto: URI leaves the recipient for the user to fill in.
                Intent inten = new Intent(Intent.ACTION_SENDTO);  
                Uri data = Uri.parse("mailto:");  
                inten.setData(data);  
                inten.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);  
                context.startActivity(inten);  
        }  
        catch(ActivityNotFoundException e)  
        {  
            Util.sendToast(R.string.send_mail_failed); 
        }  
	}
	
	public static void sendMailTo(Context context,String[] emailTos,String mailBody)
    {
        // A null array is skipped, but an empty array still opens the app with no recipients.
        if(emailTos!=null)
        {
            try  
            {  
                    Intent intent = new Intent(Intent.ACTION_SEND);    
                    intent.putExtra(Intent.EXTRA_EMAIL, emailTos ); 
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);  
                    // The body text is passed as the subject as well; use the overload below to
                    // give a separate title.
                    intent.putExtra( android.content.Intent.EXTRA_SUBJECT,mailBody);
                    String type = "text/plain";    
                    intent.setType(type);    
                    context.startActivity(intent);   
            }  
            catch(ActivityNotFoundException e)  
            {  
                Util.sendToast(R.string.send_mail_failed); 
            }  
        }
    }
	
	public static void sendMailTo(Context context,String[] emailTos,String mailTitle,String mailBody)
    {
        if(emailTos!=null)
        {
            try  
            {  
                    Intent intent = new Intent(Intent.ACTION_SEND);    
                    intent.putExtra(Intent.EXTRA_EMAIL, emailTos ); 
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);  
                    intent.putExtra( android.content.Intent.EXTRA_SUBJECT,mailTitle);
                    String type = "text/plain";    
                    intent.setType(type);    
                    context.startActivity(intent);   
            }  
            catch(ActivityNotFoundException e)  
            {  
                Util.sendToast(R.string.send_mail_failed); 
            }  
        }
    }
}
