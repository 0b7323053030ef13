/*
 * Fetches mail from the Inbox of the configured IMAPS server and keeps only messages whose first
 * attachment looks like att00.dat. Each kept message is stored as .eml in the Inbox tray, handed
 * to the Manipulator, shown in the main frame, marked seen and, if configured, flagged for
 * deletion on the server. Progress text goes to the Manipulator throughout. The print and dump
 * methods write a message's envelope and raw part bytes to standard output.
 */
package engine;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

public class EmailReceiver {

	private Folder inboxFolder;
	private Manipulator manipulator= null;
	private Configuracion config= null;

	public EmailReceiver(Manipulator manipulator) {
		this.manipulator= manipulator;
		this.config= manipulator.getConfig();
	}
	/**
	 * Connects, walks the Inbox, and returns only the emails kept; the store is closed on every
	 * path, including failures.
	 */
	public List<Email> recibir() throws Exception {
		int i, j;
		int numMsgs= 0;
		int cont=0;
		Flags.Flag[] flags;
		boolean unseen;
		List<Email> emails= new ArrayList<Email>();
		Email email= null;

		String senderAdd= config.getStrSenderAdd();
		String password= config.getStrPassword();
		Properties props = System.getProperties();
		props.setProperty("mail.store.protocol", "imaps");
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(Manipulator.isbDebug());
		Store store = session.getStore("imaps");
		String mailServer= config.getReceiveMailServer();
		manipulator.setStatus("Connecting to: \"" + mailServer +"\"");
		store.connect(mailServer, config.getReceivePort(), senderAdd, password);
		manipulator.setStatus("Connected to: \"" + mailServer +"\"");
		try {
			inboxFolder = store.getFolder("Inbox");// Carpeta de correos recibidos
			inboxFolder.open(Folder.READ_WRITE);
			numMsgs = inboxFolder.getMessageCount();
			// Messages are numbered from 1 and fetched one at a time; an empty Inbox gives an
			// empty array.
			int cmin = 1, cmax= numMsgs;
			Message inbox[] = new Message[cmax - cmin + 1];
			for(i= cmin; i <= cmax; i++) inbox[i - cmin] = inboxFolder.getMessages(i, i)[0];
			for(i=0; i < inbox.length; i++) {
				unseen= false;
				email= new Email();
				// Para saber por donde vamos
				manipulator.setStatus("Snooping msg: " + (i+1) + " of " + numMsgs + " ..");
				// Attachments are not written here; only their names are needed for the
				// isWasEncrypted check.
				email.buildEmail(inbox[i], manipulator, false);
				if(!email.isWasEncrypted()) continue;
				cont++;
				manipulator.setStatus("Getting msg: " + (i+1) + " of " + numMsgs + " ..");
				email.storeToEml(config, "Inbox");
				emails.add(email);
				manipulator.addEmailToBandeja(email, "Inbox");
				manipulator.getFramePrincipal().actualizarBandejaActual();
				flags = inbox[i].getFlags().getSystemFlags();
				unseen= true;
				// The SEEN flag is set only when absent from the message's system flags.
				for(j=0; j<flags.length; j++) { if(flags[j].equals(Flags.Flag.SEEN)) { unseen= false; break; } }
				if(unseen) inbox[i].setFlag(Flags.Flag.SEEN, true);
				if(config.isbRemoveEmailsFromServer()) inbox[i].setFlag(Flags.Flag.DELETED, true);
			}//for
			// Closing with true expunges messages flagged DELETED; if an exception interrupts the
			// loop, the finally closes without expunging.
			inboxFolder.close(true);// Con expunge de los marcados como borrados
			manipulator.setStatus("( Done ) Taken: " + cont + " of " + numMsgs + " from " + "Inbox");
		} finally {
			if(inboxFolder != null && inboxFolder.isOpen()) inboxFolder.close(false);
			store.close();
		}
		return emails;
	}
	public void printAllMessages(Message[] msgs) throws Exception {
		for (int i = 0; i < msgs.length; i++) {
			System.out.println("MESSAGE #" + (i + 1) + ":");
			printEnvelope(msgs[i]);
		}
	}
	public void printEnvelope(Message message) throws Exception {

		Address[] a;
		if((a = message.getFrom()) != null) {
			for (int j = 0; j < a.length; j++)
				System.out.println("FROM: " + a[j].toString());
		}

		if((a = message.getRecipients(Message.RecipientType.TO)) != null) {
			for (int j = 0; j < a.length; j++)
				System.out.println("TO: " + a[j].toString());
		}

		String subject = message.getSubject();
		Date receivedDate = message.getReceivedDate();
		Date sentDate = message.getSentDate();

		String content = message.getContent().toString();

		System.out.println("Subject : " + subject);

		if(receivedDate != null)
			System.out.println("Received Date : " + receivedDate.toString());

		if(sentDate != null)
			System.out.println("Sent Date : " + sentDate.toString());
		System.out.println("Content : " + content);

		getContent(message);
	}
	/**
	 * The content is cast to Multipart, so a non-multipart message ends in the catch with a
	 * printed stack trace.
	 */
	public void getContent(Message msg) {
		try {
			String contentType = msg.getContentType();
			System.out.println("Content Type : " + contentType);
			Multipart mp = (Multipart) msg.getContent();
			int count = mp.getCount();
			for (int i = 0; i < count; i++)
				dumpPart(mp.getBodyPart(i));
		} catch (Exception ex) {
			System.out.println("Exception arise at get Content");
			ex.printStackTrace();
		}
	}
	/**
	 * Copies the part's decoded bytes to standard output one at a time, buffering the stream
	 * first, and closes it even if writing fails.
	 */
	public void dumpPart(Part p) throws Exception {

		InputStream is = p.getInputStream();// Dependiendo del tipo de mensaje
		if(!(is instanceof BufferedInputStream))
			is = new BufferedInputStream(is);

		System.out.println("Message : ");

		int c;
		try {
			while((c = is.read()) != -1)
				System.out.write(c);
		} finally { is.close(); }
	}
}
