/*
 * Shows a small always-on-top progress window while a send runs on a separate thread, and lets the
 * user cancel it. sendFile builds the window with doModal, starts the send Runnable, and polls
 * once a second until that thread ends, then stops it and disposes the window. The send thread
 * reports back through setProgress, setStatusMessage and setSendStatus. Escape or mousePressed
 * reads sendStatus before asking whether to quit. The paused flag, guarded by this object's
 * monitor, holds the send thread in setProgress while that question is open, and stop clears it
 * again.
 */
package com.eldelor.jp.client.window;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageBox;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.border.TitledBorder;

public class SendWindowFile implements MouseListener{
	private SendThreadFile sendThreadFile=null;
	/**
	 * Null until runModal starts the send; both cancel handlers treat null as having nothing to
	 * stop and show message 1037.
	 */
	private Thread m_thread=null;	
	public XmlConstant cont=null;
	public XLogger logger=null;
	public String lang="";
	public MessageMgr langMgr=null;
	public String domain=null;
	public String targetUrl=null;
	public JProgressBar progBar;
	private static Class<?> m_class = null;
	public JTextArea sendMsg=null;
	public JLabel sendMsgLb=null;
	public JLabel percentLabel=null;
	public JWindow win=null;
	public JFrame frame=null;
	public boolean xmlMakeStatus=true;
	/**
	 * Window size in pixels, used by doModal to center the window on the screen.
	 */
	int width=265;
	int height=125;
	/**
	 * While false, a cancel attempt shows message 1036 instead of the quit question.
	 */
	boolean sendStatus = false;
	boolean paused = false;
	/**
	 * Last value passed to setProgress, returned unchanged by getProgress.
	 */
	public int pos=0;
	public String fileFullPath="";
	public String ServiceUrl="";
	public String docSeqNo="";
	public String tendDocType="";
	public String responseValue="";
	Color red  = new Color(214,12,8);
	Color red2= new Color(156,30,30);
	Color blue  = new Color(41,121,181);
	Color dark  = new Color(41,36,41);
	Color white = new Color(252,252,252);
	Color gray = new Color(239,239,247);
	Color gray2 = new Color(217,218,219);
	Color gray3 = new Color(230,234,238);

	/**
	 * Builds and shows the window without a send thread. A cancel attempt then shows message 1037.
	 */
	public SendWindowFile()
	{
		// 테스트용 메인 
		langMgr=new MessageMgr();
		doModal();
		win.setVisible(true);				
	}
	/**
	 * Only stores the arguments; no window exists until sendFile calls runModal.
	 */
	public SendWindowFile(String fileFullPath, String ServiceUrl, String docSeqNo, String tendDocType, MessageMgr langMgr,String lang,XLogger logger)
	{
		this.fileFullPath=fileFullPath;
		this.ServiceUrl=ServiceUrl;
		this.docSeqNo=docSeqNo;
		this.tendDocType=tendDocType;
		this.lang=lang;
		this.langMgr=langMgr;
		this.logger=logger;
	}

	public void sendFile() throws IOException,Exception  {		
		// A new SendThreadFile is created on each call and is handed this window.
		sendThreadFile = new SendThreadFile(this);
		runModal(sendThreadFile);
	}

	/**
	 * Shows the window and runs the send on its own thread; SendWindow runs SendThread through it.
	 */
	void runModal(Runnable sendThread) throws IOException,Exception  {
		this.doModal();
		m_thread=new Thread(sendThread);
		m_thread.start();		
		
		// Blocks the calling thread, checking once a second, so the window can stay open up to a
		// second after the send thread has finished.
		while(m_thread.isAlive()) {
			try {
				Thread.sleep(1000);
			}catch (InterruptedException ie) {
				throw ie;
			}
		}
		// stop also clears paused, so nothing is left waiting in setProgress before the window is
		// disposed.
		stop();
		this.doModalClose();
		System.gc();		
	}

	public void doModal() {		
		frame = new JFrame();
		frame.setUndecorated(true);		
		frame.setVisible(true);
		
		win =new JWindow(frame);
		win.setVisible(true);
		win.setAlwaysOnTop(true);
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window: on a 1920x1080 screen, x = (1920-265)/2 = 827 and y = (1080-125)/2 =
		// 477, with integer division dropping the half.
		int x=(screen.width-width)/2;
		int y=(screen.height-height)/2;

		win.setBounds(x, y, width, height);

		// 진행바 스타일
		progBar= new JProgressBar(JProgressBar.HORIZONTAL,0,100);
		progBar.setString("");		
		progBar.setStringPainted(true);	
		progBar.setForeground(Color.RED);
		progBar.setBackground(new Color(209,224,240));
		progBar.setBorder(BorderFactory.createLineBorder(gray2, 0));
		progBar.setBorderPainted(true);
		
		win.setLayout(new BorderLayout());
		win.setBackground(gray);
		win.add(this.getTopPanel(),BorderLayout.NORTH);
		win.add(this.getCenterPanel(), BorderLayout.CENTER);		
		win.add(this.getSouthPanel(), BorderLayout.SOUTH);
		
		win.setFocusableWindowState(true);
		win.setFocusable(true);
		win.setVisible(true);
		
		// 전송중 Esc key 눌렀을 때 종료 
		win.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				int keyCode=e.getKeyCode();	
			
				if(keyCode==KeyEvent.VK_ESCAPE) {	
					int retval;
					// With no send thread, message 1037 is shown and nothing is stopped.
					if(m_thread==null) {
						MessageBox.AfxMessage(langMgr.getMessage(lang, "1037"),langMgr.getMessage(lang, "Title"),1);
						return;
					}
					if(!isSendStatus()) {
						MessageBox.AfxMessage(langMgr.getMessage(lang, "1036"),langMgr.getMessage(lang, "Title"),1);
						return;
					}
					// The send thread waits at its next progress step while the confirm dialog is
					// open, so progress cannot change under the question. A yes (0) kills the
					// thread; any other answer lets it go on.
					setPaused(true);
					retval=MessageBox.AfxConfirmMessage("Are you sure you want to quit?");
					if(retval==0) {
						stop();
						doModalClose();
					}else {
						setPaused(false);
					}
				}			
			}
			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyTyped(KeyEvent e) {
			}			
		});				
	}	
	/**
	 * Disposes the window first, then the undecorated frame that owns it.
	 */
	private void doModalClose() {
		win.setVisible(false);
		win.dispose();
		frame.dispose();
	}
	
	public JPanel getTopPanel() {
		JPanel panel=new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(200,30));
		panel.setBackground(blue);
		panel.setForeground(Color.WHITE); 
		TitledBorder title=new TitledBorder(BorderFactory.createLineBorder(gray2));
		panel.setBorder(title);

		// 전자첨부 문구 추가 
		JLabel label =new JLabel();
		label.setFont(new Font("Arial 굴림체",Font.BOLD,15));
		label.setText(" Sending Atachement...");
		label.setPreferredSize(new Dimension(70,30));	
		label.setForeground(Color.WHITE);
		
		//오른쪽 여백
		JPanel ePanel=new JPanel(new BorderLayout());
		ePanel.setPreferredSize(new Dimension(20,30));
		ePanel.setBackground(blue);
		
		panel.add(ePanel,BorderLayout.EAST);
		panel.add(label,BorderLayout.CENTER);
		
		return panel;
	}
	public JPanel getCenterPanel() {
		JPanel panel=new JPanel(new BorderLayout());
		TitledBorder title=new TitledBorder(BorderFactory.createLineBorder(gray3));
		panel.setBorder(title);
		panel.setPreferredSize(new Dimension(150,35));
		panel.setBackground(white);
		
		sendMsgLb=new JLabel();
		sendMsgLb.setPreferredSize(new Dimension(150,45));
		sendMsgLb.setForeground(Color.darkGray);
		sendMsgLb.setFont(new Font("Arial, 굴림체",Font.PLAIN,12));
		
		JLabel label =new JLabel();
		label.setPreferredSize(new Dimension(150,18));

		JLabel labele=new JLabel();
		labele.setPreferredSize(new Dimension(2,2));
		
		JLabel labelw=new JLabel();
		labelw.setPreferredSize(new Dimension(2,2));
		
		panel.add(sendMsgLb,BorderLayout.NORTH);
		panel.add(labele,BorderLayout.WEST);
		panel.add(getProgressPanel(), BorderLayout.CENTER);
		panel.add(labelw,BorderLayout.EAST);
		panel.add(label,BorderLayout.SOUTH);

		return panel;
	}
	public JPanel getSouthPanel() {
		JPanel panel=new JPanel(new BorderLayout());
		percentLabel=new JLabel();
		percentLabel.setForeground(blue);
		
		TitledBorder title=new TitledBorder(BorderFactory.createLineBorder(gray2));
		panel.setBorder(title);
		panel.setPreferredSize(new Dimension(200,20));
		panel.setBackground(white);
		panel.add(percentLabel,BorderLayout.EAST);		
		return panel;
	}
	public JPanel getProgressPanel() {
		JPanel panel=new JPanel(new BorderLayout());
		panel.add(progBar, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(200,5));
		return panel;
	}
	private static Class<?> getMyClass() {
        try {
            // Looks the class up again on each call and stores it in m_class before returning it.
            m_class = Class.forName("com.eldelor.jp.client.window.SendWindowFile");
            return(m_class);
        } catch (Exception e) {
            e.printStackTrace();
            return(null);
        }
    }

	public static ImageIcon getMapImage(String name) {
        Class<?> cls = getMyClass();
        // The name is resolved relative to this class's package, so images must live under
        // com/eldelor/jp/client/window/images/.
        URL imageUrl = cls.getResource("images/" + name);
        // The image name is appended to "images/", so "a.png" becomes the resource images/a.png.
        return new ImageIcon(imageUrl);
    }	

	// 진행바
	public void setProgress(int val) {
		// The send thread waits here, before it touches any Swing component, while a cancel question is open.
		synchronized(this) {
			while(paused) {
				try {
					wait();
				}catch (InterruptedException ie) {
				}
			}
		}
		// The bar gets the raw value, while the label is capped at 100: setProgress(130) shows
		// "100%", and setProgress(40) shows "40%".
		pos=val;
		progBar.setValue(val);
		if(val>=100) {
			setPercentLabel(100);
		}else {
			setPercentLabel(val);
		}
	}
	
	public int getProgress() {
		return pos;
	}	

	/**
	 * Changes only the bar's maximum; the percent label still shows the raw value, so with a
	 * maximum of 200 a value of 50 fills a quarter of the bar but reads "50%".
	 */
	public void setProgressRange(int i) {
		progBar.setMinimum(0);
		progBar.setMaximum(i);		
	}
	
	public boolean isSendStatus() {
		return sendStatus;
	}
	
	public void setSendStatus(boolean sendStatus) {
		this.sendStatus = sendStatus;
	}
	public void stop() {	
		// Ends the send thread, then clears the pause flag and wakes any thread waiting on this
		// window's monitor.
		m_thread.stop();	
		setPaused(false);
	}
	/**
	 * Holds the send thread at its next setProgress (true) or lets it go on (false).
	 */
	synchronized void setPaused(boolean paused) {
		this.paused=paused;
		notifyAll();
	}
    private void setPercentLabel(int p) {
    	// Shows the number followed by a percent sign, e.g. "75%".
    	percentLabel.setText(p+"%");
    }
    public void setStatusMessage(String msg) {
    	// The two leading spaces indent the text inside the bordered center panel.
    	sendMsgLb.setText("  "+msg);
    }
    public void setStatusMapMessage(String key) {
    	// The key is looked up in the language manager for the current lang, so the text follows
    	// the language passed to the constructor.
    	sendMsgLb.setText("  "+this.langMgr.getMessage(lang, key));
    }
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		// Follows the same decision path as the Escape handler in doModal: 1037 with no thread,
		// 1036 while sendStatus is false, otherwise pause and ask. A yes answer (0) stops the send
		// and closes the window, and any other answer resumes it.
		int retval=0;
		if(m_thread!=null) {
			if(isSendStatus()) {
				setPaused(true);
				retval=MessageBox.AfxConfirmMessage("Are you sure you want to quit?");
				if(retval==0) {//yes
					stop();
					doModalClose();
				}else {
					setPaused(false);
				}
			}else {
				MessageBox.AfxMessage(langMgr.getMessage(lang, "1036"),langMgr.getMessage(lang, "Title"),1);
				return;
			}
		}else {
			MessageBox.AfxMessage(langMgr.getMessage(lang, "1037"),langMgr.getMessage(lang, "Title"),1);
			return;
		}	
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	public static void main(String [] args) {
		// Opens the window with no send thread and sets the bar to 50, which also shows "50%".
		SendWindowFile win=new SendWindowFile();
		win.setProgress(50);
	}
}
