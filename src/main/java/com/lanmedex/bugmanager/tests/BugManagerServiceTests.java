package com.lanmedex.bugmanager.tests;

import com.lanmedex.bugmanager.service.BugManagerService;

import junit.framework.TestCase;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BugManagerServiceTests extends TestCase {

	private BugManagerService bugManagerService;

	@Override
	public void setUp() throws Exception {
		// Each test builds a new Spring context from springConfig.xml on the classpath, which must
		// declare a bean named "bugManagerService".
		ApplicationContext context = new ClassPathXmlApplicationContext("classpath:springConfig.xml");
		bugManagerService = (BugManagerService) context.getBean("bugManagerService");
	}

	public void testReadFromDeviceAndWriteToLocalFiles() throws Exception {
		bugManagerService.readFromDeviceAndWriteToLocalFiles();
	}
}
